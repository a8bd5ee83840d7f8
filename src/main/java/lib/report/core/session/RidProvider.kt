package lib.report.core.session

import java.util.UUID

/**
 * The id of the current report session: one per process run, so the reports of one run (a crash
 * report among them) can be matched.
 */
class RidProvider private constructor() {

    private val rid: String = UUID.randomUUID().toString()

    fun currentRid(): String = rid

    companion object {
        @JvmStatic
        val instance = RidProvider()
    }
}
