/* Stand-in for React Native's ReactApplication: an Application that owns a React host. */
package com.facebook.react

interface ReactApplication {
  val reactHost: ReactHost
}
