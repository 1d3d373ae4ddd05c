/* Stand-in for React Native's DefaultReactHost: a host over the given packages. The React context is
   built on first use, with each package's native modules; the activity lifecycle reaches the
   context's listeners. */
package com.facebook.react.defaults;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.List;

public final class DefaultReactHost implements ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private ReactApplicationContext reactContext;

  private DefaultReactHost(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = new ArrayList<>(packages);
  }

  public static ReactHost getDefaultReactHost(Context context, List<ReactPackage> packages) {
    return new DefaultReactHost(context, packages);
  }

  @Override
  public List<ReactPackage> getPackages() {
    return packages;
  }

  /**
   * Builds the context synchronously on first call, even from pause or destroy, and adds only
   * native modules, never view managers; React Native's host builds it asynchronously and gives
   * null before then.
   */
  @Override
  public synchronized ReactApplicationContext getCurrentReactContext() {
    if (reactContext == null) {
      reactContext = new ReactApplicationContext(context);
      for (ReactPackage reactPackage : packages) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
          reactContext.addNativeModule(module);
        }
      }
    }
    return reactContext;
  }

  @Override
  public void onHostResume(Activity activity) {
    getCurrentReactContext().onHostResume(activity);
  }

  @Override
  public void onHostPause(Activity activity) {
    getCurrentReactContext().onHostPause();
  }

  @Override
  public void onHostDestroy(Activity activity) {
    getCurrentReactContext().onHostDestroy();
  }
}
