package examples

import android.app.Activity
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.raltarex.MainApplication
import com.raltarex.biometric.BiometricAuthModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowFingerprintManager

/**
 * The app started under Robolectric as the launcher starts it: its launch intent's activity, resumed. Then
 * the JavaScript side's part is played once: it looks up "BiometricAuth" in the React host and calls
 * getAvailability and authenticate. Robolectric's fingerprint shadows are the device: one enrolled
 * fingerprint, touched when the prompt shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
  private class Printed(val call: String) : Promise {
    override fun resolve(value: Any?) = println("$call resolved $value")
    override fun reject(code: String, message: String) = println("$call rejected $code: $message")
  }

  @Test
  fun run() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    println("application: ${app.javaClass.name}, packages: ${app.reactHost.packages.map { it.javaClass.simpleName }}")

    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply {
      setIsHardwareDetected(true)
      setDefaultFingerprints(1)
    }

    val module = app.reactHost.currentReactContext.getNativeModule("BiometricAuth") as BiometricAuthModule
    module.getAvailability(Printed("getAvailability"))

    val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
    println("launched activity: ${Robolectric.buildActivity(activityClass, launch).setup().get().javaClass.name}")
    module.authenticate(Printed("authenticate"))
    shadowOf(Looper.getMainLooper()).idle()
    println("prompt shown: ${ShadowBiometricPrompt.getCurrentPrompt() != null}; the user touches the sensor")
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    shadowOf(Looper.getMainLooper()).idle()
  }
}
