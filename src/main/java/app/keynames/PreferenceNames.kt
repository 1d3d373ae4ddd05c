/*
 * Uses the enum constant's name as the preferences key, for example IsLoggerEnabled.
 */
package app.keynames

import app.keys.PreferenceKey

fun PreferenceKey.toPreferenceName(): String = name
