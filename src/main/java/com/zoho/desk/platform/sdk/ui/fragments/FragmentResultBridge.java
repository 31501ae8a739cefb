package com.zoho.desk.platform.sdk.ui.fragments;

import android.os.Bundle;

import androidx.fragment.app.m0_2;

public final class FragmentResultBridge implements m0_2 {
    public final ZPlatformBaseFragment handler;

    public FragmentResultBridge(ZPlatformBaseFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void a(Bundle result, String requestKey) {
        ResultListenerRegistration.dispatchResult(this.handler, requestKey, result);
    }
}
