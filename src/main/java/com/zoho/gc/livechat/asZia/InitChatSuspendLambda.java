package com.zoho.gc.livechat.asZia;

import app.core.AppUtils;

import events.ChatEventConsumer;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import repository.ChatRepository;

@DebugMetadata(c = "com.zoho.gc.livechat.asZia.ZDZiaChatViewModel$initChat$1", f = "ZDZiaChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class InitChatSuspendLambda extends SuspendLambda implements Function2 {

    public final ZDZiaChatViewModel viewModel;

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> d_2Var) {
        return (Continuation<Unit>) (Continuation) new InitChatSuspendLambda(viewModel, (Continuation) d_2Var);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance via create and runs it with Unit.
        return ((InitChatSuspendLambda) (Object) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    public InitChatSuspendLambda(ZDZiaChatViewModel viewModel, Continuation<? super InitChatSuspendLambda> completion) {
        // Arity 2 matches Function2: scope and continuation.
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object getRetryEngine) {
        // Rethrows if the resumed value carries a failure before any work starts.
        AppUtils.throwIfFailed(getRetryEngine);
        // The lookup is keyed by botOrFlowId.
        he.e_2 disposable = ((ChatRepository) viewModel.chatDao).find(viewModel.botOrFlowId)
                .d(xe.a_2.b).b(xe.a_2.b);
        // The third callback is ZiaTaskRunnable in mode 0, which launches the session coroutine
        // and fetches headers. The coroutine returns Unit once the callbacks are handed over,
        // without waiting for them.
        disposable.a(new qe.b_2<>(new ChatEventConsumer(3, viewModel),
                new androidx.room.a_2(3), new ZiaTaskRunnable(viewModel, 0)));
        return Unit.INSTANCE;
    }
}
