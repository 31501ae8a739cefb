package com.zoho.desk.platform.sdk.ui.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Default [ViewModel] implementation for Zoho Desk platform.
 */
public final class ScreenViewModel extends ViewModel {
    /**
     * Kept in a ViewModel, so it survives configuration changes of the owning screen.
     */
    public String screenId;
}
