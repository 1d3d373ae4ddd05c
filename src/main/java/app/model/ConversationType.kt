/*
 * Lists the kinds of conversation the module opens, either chat or audio.
 */
package app.model

enum class ConversationType {
    Chat,
    Audio
}
