/*
 * Coroutine body that publishes one already-found message by setting it as the view model's
 * messages value. GetMessageCoroutine launches it on the main dispatcher, so the assignment runs
 * on the main thread. create makes a fresh instance holding the same view model and message, and
 * invoke runs it straight away; invokeSuspend completes without suspending.
 */
package com.zoho.desk.conversation.map;

import com.zoho.desk.conversation.pojo.Message;


import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.zoho.desk.conversation.map.ZDMapViewModel$getMessage$1$1$1$1", f = "ZDMapViewModel.kt", l = {}, m = "invokeSuspend")
public final class ShowMessageCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final MapViewModel viewModel;

    public final Message message;

    public ShowMessageCoroutine(MapViewModel viewModel, Message message, Continuation<? super ShowMessageCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.message = message;
    }

    @NotNull
    @Override
    public final Continuation<Unit> create(@Nullable Object obj, @NotNull Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ShowMessageCoroutine(viewModel, message, (Continuation<? super ShowMessageCoroutine>) continuation);
    }

    @Nullable
    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((ShowMessageCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        // A failed resume result is rethrown before any value is set.
        ResultKt.throwOnFailure(result);

        // The message captured at construction is passed as is.
        viewModel.messages.setValue(message);

        return Unit.INSTANCE;
    }
}
