/*
 * Tells whether a key equals "department" exactly, with a case-sensitive match.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

internal fun isDepartmentKey(key: String): Boolean = key == "department"
