/* Stand-in for React Native's ReactHost: holds the packages, builds the context with their native
   modules when first asked for it, and forwards the host activity's lifecycle to the listeners. */
package com.facebook.react;

import android.app.Activity;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.List;

public interface ReactHost {
  List<ReactPackage> getPackages();

  ReactApplicationContext getCurrentReactContext();

  void onHostResume(Activity activity);

  void onHostPause(Activity activity);

  void onHostDestroy(Activity activity);
}
