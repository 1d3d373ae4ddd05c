package com.raltarex

import com.facebook.react.ReactActivity

/**
 * The app's launcher activity: the React host follows its resume, pause and destroy.
 */
class MainActivity : ReactActivity()
