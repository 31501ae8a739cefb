package com.zoho.gc.livechat.util;

import android.content.Context;

import com.zoho.gc.livechat.asService.ErrorConsumer;

import io.reactivex.schedulers.Schedulers;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import repository.ChatRepository;

@DebugMetadata(
    f = "ZDSessionVariableUtil.kt",
    l = {},
    m = "invokeSuspend",
    c = "com.zoho.gc.livechat.util.ZDSessionVariableUtil$Companion$fetchAvailableSession$1"
)
public final class FetchAvailableSessionContinuation extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ChatRepository dao;
    public final String sessionLocalId;
    public final Context appContext;
    public final String portalId;
    public final String appKey;

    // The 2 passed to super matches the two-argument invoke(scope, continuation).
    public FetchAvailableSessionContinuation(ChatRepository dao, String sessionLocalId, Context appContext, String portalId, String appKey, Continuation<? super FetchAvailableSessionContinuation> continuation) {
        super(2, (Continuation) continuation);
        this.dao = dao;
        this.sessionLocalId = sessionLocalId;
        this.appContext = appContext;
        this.portalId = portalId;
        this.appKey = appKey;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Subscribes BotInfoConsumer, ErrorConsumer and EmptyRunnable to the lookup. The object
        // returned by a(...) is discarded, so nothing here keeps a handle to it.
        this.dao.findSessionByAppId(this.sessionLocalId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new BotInfoConsumer(this.appContext, this.portalId, this.sessionLocalId, this.appKey), new ErrorConsumer(), new EmptyRunnable());
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        // Copies every captured field into a new instance for each call.
        return (Continuation<Unit>) (Continuation) new FetchAvailableSessionContinuation(dao, sessionLocalId, appContext, portalId, appKey, (Continuation) continuation);
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Each invoke builds a fresh instance, so captured fields are never shared between runs.
        return ((FetchAvailableSessionContinuation) (Object) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }
}
