package unnamed

/** The system property [propertyName] read as a boolean, or [defaultValue] when it is not set. */
internal fun systemProp(propertyName: String, defaultValue: Boolean): Boolean =
    System.getProperty(propertyName)?.toBoolean() ?: defaultValue
