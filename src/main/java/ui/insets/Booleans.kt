package ui.insets

/** True only when this is true; null counts as false. */
fun Boolean?.andTrue(): Boolean = this == true

/** This value, or false when it is null. */
fun Boolean?.orFalse(): Boolean = this ?: false
