package com.raltarex

import com.raltarex.biometric.BiometricAuthModule
import com.raltarex.biometric.BiometricPackage
import extra.ExtraPackage
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
  // J1: the host creates MainApplication from the manifest; its React host holds both added
  // packages, and the biometric module is found by name.
  @Test
  fun startsWithBothPackagesAndTheBiometricModule() {
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val packages = app.reactHost.packages
    assertTrue(packages.any { it is ExtraPackage })
    assertTrue(packages.any { it is BiometricPackage })
    assertTrue(app.reactHost.currentReactContext.getNativeModule("BiometricAuth") is BiometricAuthModule)
  }
}
