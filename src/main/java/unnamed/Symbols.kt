/*
 * Defines an internal Symbol named NULL; @JvmField exposes it as a field with no getter.
 */
package unnamed

import kotlin.jvm.JvmField

@JvmField
internal val NULL = Symbol("NULL")
