package extensions

fun Boolean?.orFalse(): Boolean = this ?: false
