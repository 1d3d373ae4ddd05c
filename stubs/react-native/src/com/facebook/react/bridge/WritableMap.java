/* Stand-in for React Native's WritableMap: the key-value map a module hands to JavaScript. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class WritableMap {
  private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

  public void putBoolean(String key, boolean value) {
    values.put(key, value);
  }

  public void putString(String key, String value) {
    values.put(key, value);
  }

  public HashMap<String, Object> toHashMap() {
    return new HashMap<>(values);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
