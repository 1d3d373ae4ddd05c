/*
 * Exposes fingerprint checks to JavaScript through promises: getAvailability reports whether a
 * sensor and an enrolled fingerprint exist, and authenticate shows the system biometric prompt
 * from the UI thread. At most one authentication is pending at a time; it lives in activeRequest
 * under requestLock, tagged with a rising id. Whichever comes first removes the request through
 * takeActiveRequest and settles its promise: a prompt callback, the 60-second timeout on the main
 * handler, or the host pausing or going away. Later arrivals for the same id are dropped, so each
 * promise is settled once.
 */
package com.raltarex.biometric

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class BiometricAuthModule(private val reactContext: ReactApplicationContext) :
  ReactContextBaseJavaModule(reactContext), LifecycleEventListener {
  /**
   * The one pending authentication: id matches late callbacks and timeouts to it,
   * cancelAuthentication dismisses the prompt, and timeout is the posted Runnable that must be
   * removed once the request ends.
   */
  private data class ActiveRequest(
    val id: Long,
    val promise: Promise,
    val cancelAuthentication: () -> Unit,
    val timeout: Runnable,
  )

  private val mainHandler = Handler(Looper.getMainLooper())
  /**
   * Guards nextRequestId and activeRequest, which prompt callbacks, the timeout and lifecycle
   * events all reach.
   */
  private val requestLock = Any()
  /**
   * Incremented before use, so the first request gets id 1.
   */
  private var nextRequestId = 0L
  private var activeRequest: ActiveRequest? = null

  override fun getName(): String = NAME

  init {
    reactContext.addLifecycleEventListener(this)
  }

  @ReactMethod
  fun getAvailability(promise: Promise) {
    // Without the fingerprint system feature the manager is null and the result is NOT_AVAILABLE
    // without querying hardware.
    val fingerprintManager = reactContext.getFingerprintManager()
    val errorCode = when (fingerprintManager) {
      null -> ERROR_NOT_AVAILABLE
      else -> fingerprintManager.fingerprintAvailabilityError()
    }

    // For example, a device with a sensor but no enrolled finger resolves {available: false,
    // errorCode: "NOT_ENROLLED"}, while a ready device gets available true and a null errorCode.
    val result = Arguments.createMap().apply {
      putBoolean("available", errorCode == null)
      putString("errorCode", errorCode)
    }

    promise.resolve(result)
  }

  @ReactMethod
  fun authenticate(promise: Promise) {
    // The activity checks and prompt creation run on the UI queue thread; the promise is settled
    // there or later by a prompt callback.
    reactContext.runOnUiQueueThread {
      val currentActivity = reactContext.currentActivity as? FragmentActivity

      if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
        promise.reject(ERROR_FAILED, "Biometric authentication requires an active screen.")
        return@runOnUiQueueThread
      }

      // Only a RESUMED activity may show the prompt; an earlier state such as STARTED is rejected
      // as not in the foreground.
      if (!currentActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
        promise.reject(ERROR_FAILED, "Biometric authentication requires the app to be in the foreground.")
        return@runOnUiQueueThread
      }

      val fingerprintManager = currentActivity.getFingerprintManager()
      val availabilityError = when (fingerprintManager) {
        null -> ERROR_NOT_AVAILABLE
        else -> fingerprintManager.fingerprintAvailabilityError()
      }

      if (availabilityError == null && fingerprintManager != null) {
        authenticateWithSystemPrompt(currentActivity, promise)
        return@runOnUiQueueThread
      }

      // Turns the code into a message: NOT_ENROLLED gives the enrollment message, while FAILED,
      // which a SecurityException produces, gives the generic unavailable one.
      val errorCode = availabilityError ?: ERROR_FAILED
      promise.reject(errorCode, availabilityErrorMessage(errorCode))
    }
  }

  override fun onHostResume() = Unit

  override fun onHostPause() {
    cancelActiveRequest()
  }

  override fun onHostDestroy() {
    cancelActiveRequest()
  }

  /**
   * Rejects any pending promise before unregistering, so none is left waiting when the module is
   * torn down.
   */
  override fun invalidate() {
    cancelActiveRequest()
    reactContext.removeLifecycleEventListener(this)
    super.invalidate()
  }

  private fun authenticateWithSystemPrompt(currentActivity: FragmentActivity, promise: Promise) {
    // If another request is pending, reserveRequestId has already rejected this promise and
    // nothing else happens.
    val requestId = reserveRequestId(promise) ?: return
    val callback = object : BiometricPrompt.AuthenticationCallback() {
      override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        completeSuccess(requestId)
      }

      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        // Prompt error ints map to the module's string codes; pressing Cancel
        // (ERROR_NEGATIVE_BUTTON) becomes CANCELLED.
        val code = promptErrorCode(errorCode)
        completeError(requestId, code, promptErrorMessage(code))
      }

      // A finger that is read but not matched leaves the request pending, so the prompt stays open
      // for another try until success, an error or the timeout.
      override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
      }
    }
    val prompt = BiometricPrompt(currentActivity, ContextCompat.getMainExecutor(currentActivity), callback)

    // Registered before authenticate, so a throw from it, or an early callback, finds the request
    // and clears its timeout.
    activateRequest(requestId, promise) {
      prompt.cancelAuthentication()
    }

    // setConfirmationRequired(false) lets a match finish without an extra confirm tap; the
    // negative button text is required alongside BIOMETRIC_WEAK.
    val promptInfo = BiometricPrompt.PromptInfo.Builder()
      .setTitle("Fingerprint Authentication")
      .setSubtitle("Touch the fingerprint sensor to continue")
      .setNegativeButtonText("Cancel")
      .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
      .setConfirmationRequired(false)
      .build()

    try {
      prompt.authenticate(promptInfo)
    } catch (_: Throwable) {
      completeError(requestId, ERROR_FAILED, "Could not start fingerprint authentication.")
    }
  }

  @Suppress("DEPRECATION")
  private fun authenticateWithFingerprintManager(fingerprintManager: FingerprintManager, promise: Promise) {
    val requestId = reserveRequestId(promise) ?: return
    val cancellationSignal = CancellationSignal()
    val callback = object : FingerprintManager.AuthenticationCallback() {
      override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        super.onAuthenticationSucceeded(result)
        completeSuccess(requestId)
      }

      override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
      }

      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        super.onAuthenticationError(errorCode, errString)
        val code = fingerprintErrorCode(errorCode)
        completeError(requestId, code, promptErrorMessage(code))
      }
    }

    activateRequest(requestId, promise) {
      cancellationSignal.cancel()
    }

    try {
      fingerprintManager.authenticate(null, cancellationSignal, 0, callback, mainHandler)
    } catch (_: Throwable) {
      completeError(requestId, ERROR_FAILED, "Could not start fingerprint authentication.")
    }
  }

  /**
   * Rejects and returns null while a request is active; otherwise bumps and returns the next id.
   * The slot itself is filled later by activateRequest.
   */
  private fun reserveRequestId(promise: Promise): Long? = synchronized(requestLock) {
    if (activeRequest != null) {
      promise.reject(ERROR_FAILED, "Biometric authentication is already in progress.")
      return null
    }

    nextRequestId += 1
    nextRequestId
  }

  private fun activateRequest(requestId: Long, promise: Promise, cancelAuthentication: () -> Unit) {
    // Fires after 60 s through cancelRequest, so it acts only if this id is still active; it then
    // dismisses the prompt and rejects with FAILED.
    val timeout = Runnable {
      cancelRequest(
        requestId,
        ERROR_FAILED,
        "Biometric authentication did not respond. Please try again.",
      )
    }
    synchronized(requestLock) {
      activeRequest = ActiveRequest(requestId, promise, cancelAuthentication, timeout)
    }
    mainHandler.postDelayed(timeout, AUTHENTICATION_TIMEOUT_MS)
  }

  /**
   * Resolves {success: true, status: "SUCCESS"}; a callback for a request already ended by timeout
   * or cancel finds no match and does nothing.
   */
  private fun completeSuccess(requestId: Long) {
    val request = takeActiveRequest(requestId) ?: return
    request.promise.resolve(
      Arguments.createMap().apply {
        putBoolean("success", true)
        putString("status", STATUS_SUCCESS)
      }
    )
  }

  private fun completeError(requestId: Long, errorCode: String, errorMessage: String) {
    val request = takeActiveRequest(requestId) ?: return
    request.promise.reject(errorCode, errorMessage)
  }

  /**
   * The defaults give CANCELLED for lifecycle cancels, while the timeout passes FAILED. The
   * request is taken before cancelAuthentication, so an error callback raised by the cancel finds
   * no matching id and cannot reject the promise a second time.
   */
  private fun cancelRequest(
    requestId: Long,
    errorCode: String = ERROR_CANCELLED,
    errorMessage: String = "Fingerprint authentication was cancelled.",
  ) {
    val request = takeActiveRequest(requestId) ?: return
    request.cancelAuthentication()
    request.promise.reject(errorCode, errorMessage)
  }

  private fun cancelActiveRequest() {
    // The id is read under the lock, but cancelRequest checks it again, so a request that finished
    // in between is left alone.
    val requestId = synchronized(requestLock) { activeRequest?.id }
    if (requestId != null) {
      cancelRequest(requestId)
    }
  }

  /**
   * The one place a request ends: it frees the slot for the next authenticate and removes the
   * pending timeout. With request 3 active, a late call for 2 gets null and leaves 3 untouched;
   * the call for 3 returns it and empties the slot.
   */
  private fun takeActiveRequest(requestId: Long): ActiveRequest? = synchronized(requestLock) {
    val request = activeRequest ?: return null
    if (request.id != requestId) {
      return null
    }

    activeRequest = null
    mainHandler.removeCallbacks(request.timeout)
    request
  }

  private fun Context.getFingerprintManager(): FingerprintManager? {
    if (!packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
      return null
    }

    return getSystemService(FingerprintManager::class.java)
  }

  @Suppress("DEPRECATION")
  private fun FingerprintManager.fingerprintAvailabilityError(): String? = try {
    when {
      !isHardwareDetected -> ERROR_NOT_AVAILABLE
      !hasEnrolledFingerprints() -> ERROR_NOT_ENROLLED
      else -> null
    }
  } catch (_: SecurityException) {
    ERROR_FAILED
  }

  /**
   * Both cancel kinds and the Cancel button count as CANCELLED, and both lockout kinds as LOCKOUT;
   * any code not listed falls to FAILED.
   */
  private fun promptErrorCode(errorCode: Int): String {
    return when (errorCode) {
      BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> ERROR_CANCELLED
      BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> ERROR_LOCKOUT
      BiometricPrompt.ERROR_HW_NOT_PRESENT, BiometricPrompt.ERROR_HW_UNAVAILABLE -> ERROR_NOT_AVAILABLE
      BiometricPrompt.ERROR_NO_BIOMETRICS -> ERROR_NOT_ENROLLED
      else -> ERROR_FAILED
    }
  }

  private fun fingerprintErrorCode(errorCode: Int): String {
    return when (errorCode) {
      FingerprintManager.FINGERPRINT_ERROR_CANCELED,
      FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED -> ERROR_CANCELLED
      FingerprintManager.FINGERPRINT_ERROR_LOCKOUT,
      FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> ERROR_LOCKOUT
      FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT,
      FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE -> ERROR_NOT_AVAILABLE
      FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS -> ERROR_NOT_ENROLLED
      else -> ERROR_FAILED
    }
  }

  private fun availabilityErrorMessage(errorCode: String): String {
    return when (errorCode) {
      ERROR_NOT_ENROLLED -> "No biometric authentication is enrolled on this device."
      ERROR_NOT_AVAILABLE -> "Biometric authentication is not available on this device."
      else -> "Biometric authentication is currently unavailable."
    }
  }

  /**
   * Codes not listed, FAILED included, get the generic retry message.
   */
  private fun promptErrorMessage(errorCode: String): String {
    return when (errorCode) {
      ERROR_CANCELLED -> "Biometric authentication was cancelled."
      ERROR_LOCKOUT -> "Biometric authentication is locked. Try again later."
      ERROR_NOT_ENROLLED -> "No biometric authentication is enrolled on this device."
      ERROR_NOT_AVAILABLE -> "Biometric authentication is not available on this device."
      else -> "Biometric authentication failed. Please try again."
    }
  }

  /**
   * The string codes are what JS sees as rejection codes and as getAvailability's errorCode; NAME
   * is the module name JS looks up.
   */
  companion object {
    const val NAME = "BiometricAuth"
    private const val AUTHENTICATION_TIMEOUT_MS = 60_000L
    private const val STATUS_SUCCESS = "SUCCESS"
    private const val ERROR_CANCELLED = "CANCELLED"
    private const val ERROR_LOCKOUT = "LOCKOUT"
    private const val ERROR_NOT_ENROLLED = "NOT_ENROLLED"
    private const val ERROR_NOT_AVAILABLE = "NOT_AVAILABLE"
    private const val ERROR_FAILED = "FAILED"
  }
}
