/*
 * Coroutine body that walks a media cursor from its first row to past its last. It turns each
 * row's _data, mime_type and _display_name columns into a FileItem, then posts the whole list to
 * the owning view model's files LiveData. FileChooserViewModel.parseCursor launches it on the IO
 * dispatcher. create builds a fresh copy bound to the same cursor and model, and invoke runs that
 * copy's invokeSuspend, which has no suspension points.
 */
package com.zoho.desk.filechooser;

import android.database.Cursor;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.DebugMetadata;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;

import kotlinx.coroutines.CoroutineScope;

import kotlin.ResultKt;
import kotlin.Unit;

@DebugMetadata(c = "com.zoho.desk.filechooser.ZDFileChooserViewModel$parseCursor$1", f = "ZDFileChooserViewModel.kt", l = {}, m = "invokeSuspend")
public final class ParseCursorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Cursor $cursor;
    public final FileChooserViewModel this$0;

    @Override
    public final Object invokeSuspend(Object $result) {
        // Rethrows if the coroutine was resumed with a failure, before any row is read.
        ResultKt.throwOnFailure($result);
        ArrayList<FileItem> arrayList = new ArrayList<>();
        Cursor cursor = $cursor;
        // An empty cursor skips the loop, so an empty list is posted.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                FileItem fileItem = new FileItem();
                fileItem.path = cursor.getString(cursor.getColumnIndex("_data"));
                fileItem.mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                fileItem.displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                arrayList.add(fileItem);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // postValue is used because this runs off the main thread; LiveData delivers the value on
        // the main thread.
        this.this$0.files.postValue(arrayList);
        return Unit.INSTANCE;
    }

    public ParseCursorContinuation(Cursor cursor, FileChooserViewModel zDFileChooserViewModel, Continuation<? super ParseCursorContinuation> $completion) {
        super(2, (Continuation) $completion);
        this.$cursor = cursor;
        this.this$0 = zDFileChooserViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> $completion) {
        return (Continuation<Unit>) (Continuation) new ParseCursorContinuation(this.$cursor, this.this$0, (Continuation) $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((ParseCursorContinuation) (Object) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }
}
