// Stand-in for the Mixin library's injection annotations: not the real Mixin.
package org.spongepowered.asm.mixin.injection

@Target(AnnotationTarget.FUNCTION)
annotation class Inject(val method: Array<String>, val at: Array<At>, val cancellable: Boolean = false)

annotation class At(val value: String)
