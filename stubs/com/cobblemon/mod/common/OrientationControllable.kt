// Stand-in for Cobblemon's orientation API: not the real Cobblemon.
package com.cobblemon.mod.common

import org.joml.Matrix3f

interface OrientationControllable {
    val orientationController: OrientationController
}

class OrientationController {
    var orientation: Matrix3f? = null
}
