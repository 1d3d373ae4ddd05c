/*
 * Builds the app's React Native host from the autolinked package list plus two packages added by
 * hand, and loads React Native when the application starts.
 */
package com.raltarex

import android.app.Application
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost
import com.raltarex.biometric.BiometricPackage
import extra.ExtraPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first access, so the package list is assembled once per application instance.
   */
  override val reactHost: ReactHost by lazy {
    createReactHost(this)
  }

  private fun createReactHost(application: MainApplication): ReactHost {
    val packages = PackageList(application).packages.apply {
      add(ExtraPackage())
      add(BiometricPackage())
    }

    return DefaultReactHost.getDefaultReactHost(
      application.applicationContext,
      packages,
    )
  }

  override fun onCreate() {
    super.onCreate()
    loadReactNative(this)
  }
}
