/* Stand-in for the PackageList that React Native's build generates from autolinked libraries.
   No library is autolinked here, so the list starts empty. */
package com.facebook.react;

import android.app.Application;
import java.util.ArrayList;

public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
