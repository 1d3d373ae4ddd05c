/*
 * Adds shorthand extension properties that read status bar, navigation bar and on-screen keyboard
 * insets from WindowInsetsCompat through getInsets with the matching type.
 */
package ui.insets

import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

val WindowInsetsCompat.statusBarInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.statusBars())
val WindowInsetsCompat.navigationBarInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.navigationBars())
val WindowInsetsCompat.imeInsets: Insets
    get() = getInsets(WindowInsetsCompat.Type.ime())
