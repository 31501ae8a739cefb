/*
 * Forwards view data to the postValue function of the view's tag when that tag is a UiLiveData;
 * otherwise the data is dropped.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.view.View

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData

internal class ViewTagDispatcher(private val view: View) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        (view.tag as? UiLiveData)?.postValue?.invoke(data)
    }
}
