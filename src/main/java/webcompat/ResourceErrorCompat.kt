/*
 * A plain pair of error code and description, with no checks.
 */
package webcompat

class ResourceErrorCompat(val errorCode: Int, val description: CharSequence)
