package actions

/** How a trigger was set off; [value] is its name with the chat server. */
enum class ActionType(val value: String) {
    Clicked("clicked");

    companion object {
        fun fromString(value: String): ActionType? = entries.firstOrNull { it.value.equals(value, true) }
    }
}
