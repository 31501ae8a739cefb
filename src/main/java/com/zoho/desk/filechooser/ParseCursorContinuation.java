package com.zoho.desk.filechooser;

import android.database.Cursor;

import bf.d_2;

import cf.e_2;

import cf.g_2;

import hf.p_2;

import java.util.ArrayList;

import pf.c0_2;

import util.types.k_2;

/**
 * Coroutine body that turns a media cursor into FileItems and hands the list to the view model's
 * files.
 */
@e_2(c = "com.zoho.desk.filechooser.ZDFileChooserViewModel$parseCursor$1", f = "ZDFileChooserViewModel.kt", l = {}, m = "invokeSuspend")
public final class ParseCursorContinuation extends g_2 implements p_2 {
    public final Cursor $cursor;
    public final FileChooserViewModel this$0;

    @Override
    public final Object invokeSuspend(Object $result) {
        t8.b_2.I($result);
        ArrayList<FileItem> arrayList = new ArrayList<>();
        Cursor cursor = $cursor;
        // An empty cursor skips the loop, so an empty list is still delivered.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FileItem fileItem = new FileItem();
                // The cursor must contain _data, mime_type and _display_name. getColumnIndex
                // returns -1 for a missing column.
                fileItem.path = cursor.getString(cursor.getColumnIndex("_data"));
                fileItem.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                fileItem.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                arrayList.add(fileItem);
                cursor.moveToNext();
            }
            // The cursor is closed here, after the last row is read.
            cursor.close();
        }
        this.this$0.files.k(arrayList);
        return k_2.a;
    }

    public ParseCursorContinuation(Cursor cursor, FileChooserViewModel zDFileChooserViewModel, d_2<? super ParseCursorContinuation> $completion) {
        super(2, (d_2) $completion);
        this.$cursor = cursor;
        this.this$0 = zDFileChooserViewModel;
    }

    @Override
    public final d_2<k_2> create(Object obj, d_2<?> $completion) {
        // Each run gets a fresh instance that shares the same cursor and view model.
        return (d_2<k_2>) (d_2) new ParseCursorContinuation(this.$cursor, this.this$0, (d_2) $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ParseCursorContinuation) create((c0_2) p1, (d_2) p2)).invokeSuspend(k_2.a);
    }
}
