package a5

/**
 * The list of an enum's constants. The standard library's EnumEntries is sealed, so the list here
 * is its own type.
 */
interface a_2<E : Enum<E>> : List<E>
