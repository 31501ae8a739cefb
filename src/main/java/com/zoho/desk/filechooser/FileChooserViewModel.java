package com.zoho.desk.filechooser;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.u_2;

import java.util.ArrayList;

/**
 * Holds the file list the chooser shows. ParseCursorContinuation fills it.
 */
public final class FileChooserViewModel extends ViewModel {

    public final u_2<ArrayList<FileItem>> files = new u_2<>();

}
