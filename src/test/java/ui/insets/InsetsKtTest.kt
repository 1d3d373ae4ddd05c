/*
 * Checks that each insets getter returns only the insets set for its own type, and that the
 * identity transformer returns the very Uri instance it was given.
 */
package ui.insets

import android.net.Uri
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import app.uri.IdentityUriTransformer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsetsKtTest {
  // J35: each getter reads its own type only; the identity transformer hands the Uri back.
  @Test
  fun gettersReadTheirOwnTypeAndTheUriStaysTheSame() {
    // Each type gets a different side and size, so a getter reading the wrong type would return
    // mismatched insets.
    val insets = WindowInsetsCompat.Builder()
      .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.of(0, 24, 0, 0))
      .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.of(0, 0, 0, 48))
      .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300))
      .build()
    assertEquals(Insets.of(0, 24, 0, 0), insets.statusBarInsets)
    assertEquals(Insets.of(0, 0, 0, 48), insets.navigationBarInsets)
    assertEquals(Insets.of(0, 0, 0, 300), insets.imeInsets)

    val uri = Uri.parse("https://example.com/chat?id=1")
    // assertSame demands the same instance, not an equal copy.
    assertSame(uri, IdentityUriTransformer.transform(uri, null))
  }
}
