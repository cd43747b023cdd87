/*
 * Returns the receiver with a nullable string appended, or the receiver unchanged when the string
 * is null.
 */
package name.cyvoria.appdialer.Klib

fun String.appendIfNotNull(s: String?): String
{
    return if (s == null) this else "$this$s"
}
