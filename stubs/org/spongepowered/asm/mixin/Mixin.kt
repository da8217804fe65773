// Stand-in for the Mixin library's annotation: not the real Mixin. Nothing applies mixins here.
package org.spongepowered.asm.mixin

import kotlin.reflect.KClass

@Target(AnnotationTarget.CLASS)
annotation class Mixin(vararg val value: KClass<*>)
