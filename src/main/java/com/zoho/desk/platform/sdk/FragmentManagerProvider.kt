package com.zoho.desk.platform.sdk

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** The fragment manager of the host activity, or null once the activity is gone. */
internal class FragmentManagerProvider(activity: FragmentActivity) : ZPlatformUIManager.GetFragmentManager {

    private val activity = java.lang.ref.WeakReference(activity)

    override fun invoke(): FragmentManager? = activity.get()?.takeUnless { it.isDestroyed }?.supportFragmentManager
}
