/*
 * Coroutine body that writes a list of time-zone entities through the chat local data source's
 * updateTimeZone. The constructor captures the view model and the list, and create passes both
 * unchanged to each new instance. The write runs synchronously inside invokeSuspend, on whatever
 * dispatcher launched the coroutine, without suspending.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.desk.conversation.database.ZDTimeZoneEntity;

import java.util.ArrayList;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zoho.gc.livechat.asap.ZDChatViewModel$saveTimeZoneDB$1", f = "ZDChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class SaveTimeZoneCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ArrayList<ZDTimeZoneEntity> timeZones;
    public final ChatViewModel viewModel;

    public SaveTimeZoneCoroutine(ChatViewModel chatViewModel, ArrayList<ZDTimeZoneEntity> arrayList, Continuation<? super SaveTimeZoneCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = chatViewModel;
        this.timeZones = arrayList;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // The new instance shares the same list reference, so changes made to the list before the
        // body runs are what gets stored.
        return (Continuation<Unit>) (Continuation) new SaveTimeZoneCoroutine(this.viewModel, this.timeZones, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((SaveTimeZoneCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed resume result is rethrown here and the time-zone update never runs.
        ResultKt.throwOnFailure(result);
        // The list goes in a single call, exactly as captured, even when it is empty.
        this.viewModel.getChatLocalDataSource().updateTimeZone(this.timeZones);
        return Unit.INSTANCE;
    }
}
