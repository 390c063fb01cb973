/*
 * Final subclass of TypefaceCompatBase with no members of its own, held by TypefaceCompat as one
 * static instance.
 */
package graphics;

public final class TypefaceCompatImpl extends TypefaceCompatBase {}
