/*
 * Defines a named trigger and the app events listed for triggers.
 */
package app.triggers

data class Trigger(val name: String?)

enum class TriggerEvent {
    AccessedAnyPageOnApp,
    LandedOnApp
}
