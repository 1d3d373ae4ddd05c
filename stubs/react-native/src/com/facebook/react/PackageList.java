/* Stand-in for the PackageList that React Native's build generates from autolinked libraries.
   No library is autolinked here, so the list starts empty. */
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  private final Application application;

  public PackageList(Application application) {
    this.application = application;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
