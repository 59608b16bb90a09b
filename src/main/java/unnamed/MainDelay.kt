@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.isMissing

@JvmField
val useMainDelay: Boolean = systemProp("kotlinx.coroutines.main.delay", false)

val effectiveDelay: Delay = initializeDelay()

/** Uses the main dispatcher as delay only when enabled, present and able to delay. */
fun initializeDelay(): Delay {
    // Dispatchers.Main is only read when the property is set to true.
    if (!useMainDelay) return DefaultDelay
    val main = Dispatchers.Main
    return if (!main.isMissing() && main is Delay) main else DefaultDelay
}
