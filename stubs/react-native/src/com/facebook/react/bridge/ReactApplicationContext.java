/* Stand-in for React Native's ReactApplicationContext: the application context with the native
   modules by name, the current activity, the lifecycle listeners, and the UI queue (the main looper). */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
  private final CopyOnWriteArrayList<LifecycleEventListener> listeners = new CopyOnWriteArrayList<>();
  private final Handler uiHandler = new Handler(Looper.getMainLooper());
  private Activity currentActivity;

  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
  }

  public void addNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String name) {
    return nativeModules.get(name);
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  /**
   * Unlike React Native, which calls onHostResume at once on a listener added while the host is
   * resumed, this stub only adds it, so the listener waits for the next resume.
   */
  public void addLifecycleEventListener(LifecycleEventListener listener) {
    listeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    listeners.remove(listener);
  }

  public void runOnUiQueueThread(Runnable runnable) {
    uiHandler.post(runnable);
  }

  public void onHostResume(Activity activity) {
    currentActivity = activity;
    for (LifecycleEventListener listener : listeners) listener.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : listeners) listener.onHostPause();
  }

  public void onHostDestroy() {
    for (LifecycleEventListener listener : listeners) listener.onHostDestroy();
    currentActivity = null;
  }
}
