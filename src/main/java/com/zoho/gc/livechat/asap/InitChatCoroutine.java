/*
 * Coroutine body that looks up the stored session for the view model's app id and sends the
 * outcome to one of three handlers. It never suspends: it subscribes and returns Unit at once, and
 * the lookup runs later on an RxJava io thread. A found session goes to SessionCreatedConsumer, a
 * failure goes to ErrorConsumer, and an empty result goes to ZiaTaskRunnable.
 */
package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.asService.ErrorConsumer;
import com.zoho.gc.livechat.asZia.ZiaTaskRunnable;
import com.zoho.gc.livechat.database.ZDGCSessionEntity;

import io.reactivex.Maybe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import repository.ChatRepository;

@DebugMetadata(c = "com.zoho.gc.livechat.asap.ZDChatViewModel$initChat$1", f = "ZDChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class InitChatCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ChatViewModel viewModel;

    public InitChatCoroutine(ChatViewModel chatViewModel, Continuation<? super InitChatCoroutine> continuation) {
        // Arity 2 matches the Function2 shape (scope plus continuation), and the continuation is
        // the one resumed when the body finishes.
        super(2, (Continuation) continuation);
        this.viewModel = chatViewModel;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        // Each run gets a fresh instance that carries the same view model; the scope argument is
        // not kept.
        return (Continuation<Unit>) (Continuation) new InitChatCoroutine(this.viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((InitChatCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the coroutine was resumed with a failure, it is rethrown here before any lookup is
        // set up.
        ResultKt.throwOnFailure(result);
        ChatViewModel viewModel = this.viewModel;
        Maybe<ZDGCSessionEntity> session = ((ChatRepository) viewModel.getLocalDataSource()).findSessionByAppId(viewModel.getAppId());
        Scheduler scheduler = Schedulers.io();
        // Both subscription and delivery use the io scheduler, so all three handlers run off the
        // main thread.
        Maybe<ZDGCSessionEntity> scheduledSession = session.subscribeOn(scheduler).observeOn(scheduler);
        SessionCreatedConsumer onSuccess = new SessionCreatedConsumer(viewModel);
        ErrorConsumer onError = new ErrorConsumer();
        ZiaTaskRunnable onComplete = new ZiaTaskRunnable(viewModel, 1);
        // Exactly one handler fires: onSuccess with the row, onComplete when no row matches the
        // app id, or onError if the query fails.
        scheduledSession.subscribe(onSuccess, onError, onComplete);
        return Unit.INSTANCE;
    }
}
