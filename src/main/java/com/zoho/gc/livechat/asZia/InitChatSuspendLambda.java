/*
 * Runs the first step of a Zia chat view model's chat start as a coroutine body. It looks up a
 * stored session for the view model's id in the local ChatRepository, on the IO scheduler, and
 * routes a found session to ZiaSessionConsumer, an error to ErrorConsumer and an empty result to
 * ZiaTaskRunnable in mode 0. That runnable then starts watching the session and requests auth
 * headers to initiate the chat.
 */
package com.zoho.gc.livechat.asZia;

import kotlin.ResultKt;

import com.zoho.gc.livechat.asService.ErrorConsumer;
import com.zoho.gc.livechat.database.ZDGCSessionEntity;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import repository.ChatRepository;

@DebugMetadata(c = "com.zoho.gc.livechat.asZia.ZiaChatViewModel$initChat$1", f = "ZiaChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class InitChatSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final ZiaChatViewModel viewModel;

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // Each run gets a fresh instance holding the same view model; the value argument is
        // ignored.
        return (Continuation<Unit>) (Continuation) new InitChatSuspendLambda(viewModel, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Creates a new instance and runs its body at once with Unit as the resumed result.
        return ((InitChatSuspendLambda) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public InitChatSuspendLambda(ZiaChatViewModel viewModel, Continuation<? super InitChatSuspendLambda> completion) {
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any lookup starts.
        ResultKt.throwOnFailure(result);
        // The lookup is keyed by the bot or flow id.
        Maybe<ZDGCSessionEntity> disposable = ((ChatRepository) viewModel.getLocalDataSource()).findSessionByAppId(viewModel.getId())
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io());
        // Subscribing returns at once, so the body ends before the lookup completes and the
        // subscription handle is not kept.
        disposable.subscribe(new ZiaSessionConsumer(viewModel),
                new ErrorConsumer(), new ZiaTaskRunnable(viewModel, 0));
        return Unit.INSTANCE;
    }
}
