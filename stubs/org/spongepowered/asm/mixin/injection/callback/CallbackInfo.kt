// Stand-in for the Mixin library's callback info: not the real Mixin. cancel() stops the target
// method, and only a cancellable injection may call it.
package org.spongepowered.asm.mixin.injection.callback

class CallbackInfo(private val cancellable: Boolean) {
    var isCancelled = false
        private set

    fun cancel() {
        check(cancellable) { "This injection is not cancellable" }
        isCancelled = true
    }
}
