/*
 * Lists the keys of the module's boolean preferences, each stored under its constant name.
 */
package app.keys

enum class PreferenceKey {
    IsLoggerEnabled
}
