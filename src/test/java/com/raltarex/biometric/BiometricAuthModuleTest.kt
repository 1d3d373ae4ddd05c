/*
 * Checks the biometric module reached through the app's React host against Robolectric's
 * fingerprint and prompt shadows. Each test shapes the sensor with sensor(), may resume the
 * launcher activity, then calls the module with a recording Promise and runs the main looper so
 * posted work and prompt callbacks reach it. Assertions compare the whole list of settlements, so
 * a promise that settles twice or never also fails.
 */
package com.raltarex.biometric

import android.content.pm.PackageManager
import android.hardware.biometrics.BiometricPrompt as SystemPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap
import com.raltarex.MainActivity
import com.raltarex.MainApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowFingerprintManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BiometricAuthModuleTest {
  /** What the JavaScript side would receive: the resolved map, or the rejection code. */
  private class Result : Promise {
    /**
     * Holds every settlement in order: a resolved value becomes a plain map, a rejection keeps
     * only its code, and the message is dropped.
     */
    val settled = mutableListOf<Any?>()
    override fun resolve(value: Any?) { settled += (value as WritableMap).toHashMap() }
    override fun reject(code: String, message: String) { settled += code }
  }

  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val host = app.reactHost
  /**
   * JUnit builds a fresh instance per test, so these lookups run again each time against the
   * current application.
   */
  private val module = host.currentReactContext.getNativeModule("BiometricAuth") as BiometricAuthModule

  /**
   * The prompt shadow's state outlives a test instance; resetting it keeps one test's prompt
   * session from answering in the next.
   */
  @After
  fun tearDown() = ShadowBiometricPrompt.reset()

  /**
   * Each call overwrites the previous sensor state, so a test can switch from enrolled to not
   * enrolled partway through.
   */
  private fun sensor(hardware: Boolean, fingerprints: Int) {
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
    val shadow = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
    shadow.setIsHardwareDetected(hardware)
    shadow.setDefaultFingerprints(fingerprints)
  }

  /**
   * single() throws unless getAvailability settled exactly once before returning, so availability
   * must be answered without idling the looper.
   */
  private fun availability(): Any? = Result().also { module.getAvailability(it) }.settled.single()

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /** The app's launcher activity, started and resumed: it hands its lifecycle to the React host. */
  private fun resumedActivity() = Robolectric.buildActivity(MainActivity::class.java).setup()

  /**
   * Idling lets the module's posted work show the prompt, but the promise stays empty until a
   * prompt callback or a rejection arrives.
   */
  private fun authenticate(): Result = Result().also { module.authenticate(it); idle() }

  // J2
  @Test
  fun availabilityFollowsTheSensor() {
    // Before sensor() runs in this test, the module must report NOT_AVAILABLE.
    assertEquals(mapOf("available" to false, "errorCode" to "NOT_AVAILABLE"), availability())
    sensor(hardware = true, fingerprints = 0)
    assertEquals(mapOf("available" to false, "errorCode" to "NOT_ENROLLED"), availability())
    sensor(hardware = true, fingerprints = 1)
    assertEquals(mapOf("available" to true, "errorCode" to null), availability())
  }

  // J3
  @Test
  fun authenticationSucceedsOnAResumedActivity() {
    sensor(hardware = true, fingerprints = 1)
    resumedActivity()
    val result = authenticate()
    ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
    idle()
    assertEquals(listOf(mapOf("success" to true, "status" to "SUCCESS")), result.settled)
  }

  @Test
  fun promptErrorsMapToTheirCodes() {
    sensor(hardware = true, fingerprints = 1)
    resumedActivity()
    for ((error, code) in listOf(
      SystemPrompt.BIOMETRIC_ERROR_USER_CANCELED to "CANCELLED",
      SystemPrompt.BIOMETRIC_ERROR_LOCKOUT to "LOCKOUT",
    )) {
      val result = authenticate()
      ShadowBiometricPrompt.authenticateCurrentSessionWithError(error, "error")
      idle()
      assertEquals(listOf(code), result.settled)
    }
  }

  @Test
  fun oneRequestAtATimeAndPauseCancels() {
    sensor(hardware = true, fingerprints = 1)
    val activity = resumedActivity()
    val first = authenticate()
    // While the first request is pending, a second one is rejected at once with FAILED, and the
    // first stays unsettled.
    assertEquals(listOf("FAILED"), authenticate().settled)
    // Pausing the resumed activity must settle the pending request with CANCELLED once the looper
    // runs.
    activity.pause()
    idle()
    assertEquals(listOf("CANCELLED"), first.settled)
  }

  @Test
  fun noCallbackWithinSixtySecondsFails() {
    sensor(hardware = true, fingerprints = 1)
    resumedActivity()
    val result = authenticate()
    // Advances the looper clock by 60 seconds with no prompt callback; by then the request must
    // have failed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
    assertEquals(listOf("FAILED"), result.settled)
  }

  @Test
  fun needsAResumedActivityAndAnEnrolledSensor() {
    sensor(hardware = true, fingerprints = 1)
    // No activity has been resumed in this test yet, so the request fails.
    assertEquals(listOf("FAILED"), authenticate().settled)
    resumedActivity().pause()
    assertEquals(listOf("FAILED"), authenticate().settled)
    sensor(hardware = true, fingerprints = 0)
    resumedActivity()
    // With a resumed activity but zero fingerprints, the rejection code is NOT_ENROLLED rather
    // than FAILED.
    assertEquals(listOf("NOT_ENROLLED"), authenticate().settled)
  }
}
