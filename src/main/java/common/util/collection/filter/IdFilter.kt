package common.util.collection.filter

/**
 * A set of ids to leave out of a list: starts with the given ids, and more can be added.
 * PlayListInfo uses it to skip the recently played and the current media when it picks at random.
 */
class IdFilter(ids: Collection<Long>) {

    private val ids = HashSet<Long>(ids)

    fun add(id: Long) {
        ids.add(id)
    }

    operator fun contains(id: Long): Boolean = ids.contains(id)
}
