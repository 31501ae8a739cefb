package com.zoho.gc.livechat.asService;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body run when a chat has no stored session yet: it watches the stored session of the
 * chat's bot or flow, so that the session the initiate call stores becomes the current one.
 */
public final class ChatSetupCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final GCChatViewModel viewModel;

    public ChatSetupCoroutine(GCChatViewModel viewModel, Continuation<? super ChatSetupCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ChatSetupCoroutine(viewModel, (Continuation<? super ChatSetupCoroutine>) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((ChatSetupCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        GetSessionLambdaKt.GetSessionLambda(viewModel);
        return Unit.INSTANCE;
    }
}
