package com.zoho.gc.livechat.util;

import android.content.Context;

import database.ChatRepository;

@cf.e_2(
    f = "ZDSessionVariableUtil.kt",
    l = {},
    m = "invokeSuspend",
    c = "com.zoho.gc.livechat.util.ZDSessionVariableUtil$Companion$fetchAvailableSession$1"
)
public final class FetchAvailableSessionContinuation extends cf.g_2 implements hf.p_2 {
    public final ChatRepository dao;
    public final String sessionLocalId;
    public final Context appContext;
    public final String portalId;
    public final String appKey;

    // The 2 passed to super matches the two-argument invoke(scope, continuation).
    public FetchAvailableSessionContinuation(ChatRepository dao, String sessionLocalId, Context appContext, String portalId, String appKey, bf.d_2<? super FetchAvailableSessionContinuation> continuation) {
        super(2, (bf.d_2) continuation);
        this.dao = dao;
        this.sessionLocalId = sessionLocalId;
        this.appContext = appContext;
        this.portalId = portalId;
        this.appKey = appKey;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        t8.b_2.I(result);
        // Passes BotInfoConsumer, androidx.room.e_2(4) and EmptyRunnable to qe.b_2. The object
        // returned by a(...) is discarded, so nothing here keeps a handle to it.
        this.dao.getSession(this.sessionLocalId).d(xe.a_2.b).b(xe.a_2.b).a(new qe.b_2<>(new BotInfoConsumer(this.appContext, this.portalId, this.sessionLocalId, this.appKey), new androidx.room.e_2(4), new EmptyRunnable()));
        return ze.k_2.a;
    }

    @Override
    public final bf.d_2<ze.k_2> create(Object value, bf.d_2<?> continuation) {
        // Copies every captured field into a new instance for each call.
        return (bf.d_2<ze.k_2>) (bf.d_2) new FetchAvailableSessionContinuation(dao, sessionLocalId, appContext, portalId, appKey, (bf.d_2) continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Each invoke builds a fresh instance, so captured fields are never shared between runs.
        return ((FetchAvailableSessionContinuation) (Object) create(scope, (bf.d_2) continuation)).invokeSuspend(ze.k_2.a);
    }
}
