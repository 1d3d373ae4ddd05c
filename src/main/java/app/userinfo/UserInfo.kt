/*
 * Nullable visitor contact details, sent whole as an update request body.
 */
package app.userinfo

data class UserInfo(val name: String?, val email: String?, val phone: String?)
