/*
 * Turns a ContextRequestType into its key, which is the constant's name.
 */
package keys

import settings.ContextRequestType

fun ContextRequestType.toKey(): String = name
