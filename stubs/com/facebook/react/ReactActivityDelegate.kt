// Stand-in for React Native's ReactActivityDelegate: shows the main component's name where the
// JavaScript UI would be.
package com.facebook.react

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  open fun onCreate(savedInstanceState: Bundle?) {
    activity.setContentView(TextView(activity).apply { text = mainComponentName })
  }
}
