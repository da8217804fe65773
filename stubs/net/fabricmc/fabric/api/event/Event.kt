// Stand-in for Fabric API's events: not the real Fabric API. An event keeps its listeners, and its
// invoker calls each of them in order.
package net.fabricmc.fabric.api.event

class Event<T>(private val invokerFactory: (List<T>) -> T) {
    private val listeners = mutableListOf<T>()

    fun register(listener: T) { listeners += listener }
    fun invoker(): T = invokerFactory(listeners.toList())
}
