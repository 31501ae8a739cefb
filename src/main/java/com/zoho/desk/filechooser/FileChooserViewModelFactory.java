/*
 * Makes FileChooserViewModel instances for a ViewModelProvider and rejects any other requested
 * class with an IllegalArgumentException.
 */
package com.zoho.desk.filechooser;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class FileChooserViewModelFactory implements ViewModelProvider.Factory {
    @Override
    public final <T extends ViewModel> T create(Class<T> cls) {
        // isAssignableFrom also accepts ViewModel itself or any other supertype of
        // FileChooserViewModel.
        if (cls.isAssignableFrom(FileChooserViewModel.class)) {
            return (T) new FileChooserViewModel();
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
