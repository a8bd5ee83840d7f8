package app.core.lifecycle.graph.dag.impl

/**
 * A directed acyclic graph of load order: addDependency(first, second) means first is loaded
 * before second.
 */
class DependencyGraph {

    private val edges = LinkedHashMap<Class<*>, MutableSet<Class<*>>>()

    /**
     * Adds the edge unless it would close a cycle; returns false (and adds nothing) in that case.
     */
    fun addDependency(first: Class<*>, second: Class<*>): Boolean {
        if (first == second || reaches(second, first)) {
            return false
        }
        edges.getOrPut(first) { LinkedHashSet() }.add(second)
        return true
    }

    /**
     * The given nodes in load order: each after every node the graph puts before it, otherwise in
     * the order given.
     */
    fun sort(nodes: List<Class<*>>): List<Class<*>> {
        val pending = LinkedHashMap<Class<*>, Int>()
        nodes.forEach { pending[it] = 0 }
        pending.keys.forEach { node -> successors(node).filter { it in pending }.forEach { pending[it] = pending[it]!! + 1 } }
        val sorted = ArrayList<Class<*>>(nodes.size)
        while (pending.isNotEmpty()) {
            val next = pending.entries.first { it.value == 0 }.key
            pending.remove(next)
            sorted.add(next)
            successors(next).filter { it in pending }.forEach { pending[it] = pending[it]!! - 1 }
        }
        return sorted
    }

    private fun successors(node: Class<*>): Set<Class<*>> = edges[node] ?: emptySet()

    private fun reaches(from: Class<*>, to: Class<*>): Boolean {
        val seen = HashSet<Class<*>>()
        val stack = ArrayDeque<Class<*>>()
        stack.add(from)
        while (stack.isNotEmpty()) {
            val node = stack.removeLast()
            if (node == to) {
                return true
            }
            if (seen.add(node)) {
                stack.addAll(successors(node))
            }
        }
        return false
    }
}
