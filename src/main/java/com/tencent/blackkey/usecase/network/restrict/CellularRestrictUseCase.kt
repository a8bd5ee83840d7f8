package com.tencent.blackkey.usecase.network.restrict

import com.tencent.blackkey.apn.restrict.INetworkRestrict
import com.tencent.blackkey.apn.restrict.RestrictType
import com.tencent.blackkey.common.frameworks.usecase.CompletableUseCase
import com.tencent.blackkey.common.frameworks.usecase.UseCaseParams
import io.reactivex.Completable

/**
 * Applies the user's answer to the mobile-data prompt to the network restriction setting
 * (INetworkRestrict): a permanent policy restricts the type for good, or clears the restriction
 * when mobile data is allowed; a temporary one restricts the type for its period's length.
 */
class CellularRestrictUseCase : CompletableUseCase<CellularRestrictUseCase.RestrictPolicy>() {

    override fun run(): Completable = Completable.fromAction {
        val restrict = context.getManager(INetworkRestrict::class.java)
        when (val policy = params) {
            is RestrictPolicy.PermanentRestrict ->
                if (policy.allowed) restrict.clearRestrict(policy.type)
                else restrict.setRestrict(policy.type, RestrictPolicy.Period.Eternal.duration)
            is RestrictPolicy.TemporaryRestrict -> restrict.setRestrict(policy.type, policy.period.duration)
        }
    }

    sealed class RestrictPolicy(val type: RestrictType) : UseCaseParams {

        /**
         * How long a restriction lasts, in ms; 0 is for good (INetworkRestrict.setRestrict).
         */
        enum class Period(val duration: Long) {
            Temporary(259200000L),
            Eternal(0L)
        }

        class PermanentRestrict(type: RestrictType, val allowed: Boolean) : RestrictPolicy(type)

        class TemporaryRestrict(type: RestrictType, val period: Period) : RestrictPolicy(type)
    }
}
