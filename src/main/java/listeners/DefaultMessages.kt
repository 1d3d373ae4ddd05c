/*
 * A fixed generic error sentence, static from Java through @JvmStatic.
 */
package listeners

object DefaultMessages {
    @JvmStatic
    fun errorMessage(): String = "Something went wrong. Please try again."
}
