/*
 * Holds the chooser's file list as LiveData and fills it by parsing a media cursor in a coroutine.
 * The coroutine runs on the IO dispatcher and is launched in this view model's own scope.
 */
package com.zoho.desk.filechooser;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelKt;

import android.database.Cursor;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import java.util.ArrayList;

public final class FileChooserViewModel extends ViewModel {

    /**
     * The list is posted from a background thread, so observers receive it on the main thread.
     */
    public final MutableLiveData<ArrayList<FileItem>> files = new MutableLiveData<>();

    /** Reads the media cursor off the main thread into files, and closes it. */
    public void parseCursor(Cursor cursor) {
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                new ParseCursorContinuation(cursor, this, null));
    }

}
