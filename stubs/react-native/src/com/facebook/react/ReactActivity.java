/* Stand-in for React Native's ReactActivity: the app's main activity, which hands its resume, pause and
   destroy to the application's React host. */
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
  private ReactHost getReactHost() {
    return ((ReactApplication) getApplication()).getReactHost();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getReactHost().onHostResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getReactHost().onHostPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    getReactHost().onHostDestroy(this);
  }
}
