/*
 * Forwards each fragment result, with its request key and Bundle unchanged, to the
 * onFragmentResult method of the wrapped ZPlatformBaseFragment.
 */
package com.zoho.desk.platform.sdk.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class FragmentResultBridge implements FragmentResultListener {
    public final ZPlatformBaseFragment handler;

    public FragmentResultBridge(ZPlatformBaseFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        this.handler.onFragmentResult(requestKey, result);
    }
}
