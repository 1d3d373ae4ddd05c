/* Stand-in for React Native's entry point. The real one loads the native runtime libraries; on this
   JVM there are none, so there is nothing to load. */
package com.facebook.react;

import android.content.Context;

public final class ReactNativeApplicationEntryPoint {
  private ReactNativeApplicationEntryPoint() {}

  public static void loadReactNative(Context context) {}
}
