package unnamed

/** A unique marker value, shown as its name in angle brackets. */
internal class Symbol(@JvmField val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
