/* Stand-in for React Native's ReactContextBaseJavaModule: a native module made for a context. */
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
  protected ReactContextBaseJavaModule(ReactApplicationContext reactContext) {}

  @Override
  public void invalidate() {}
}
