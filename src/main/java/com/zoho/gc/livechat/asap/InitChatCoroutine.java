package com.zoho.gc.livechat.asap;

import com.zoho.gc.livechat.asZia.ZiaTaskRunnable;

import pf.c0_2;

import repository.ChatRepository;

/**
 * Coroutine body for the view model's initChat. It starts the session lookup by appId and yields
 * no value itself.
 */
@cf.e_2(c = "com.zoho.gc.livechat.asap.ZDChatViewModel$initChat$1", f = "ZDChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class InitChatCoroutine extends cf.g_2 implements hf.p_2 {
    public final ChatViewModel viewModel;

    public InitChatCoroutine(ChatViewModel chatViewModel, bf.d_2<? super InitChatCoroutine> continuation) {
        super(2, (bf.d_2) continuation);
        this.viewModel = chatViewModel;
    }

    @Override
    public final bf.d_2<ze.k_2> create(Object obj, bf.d_2<?> continuation) {
        return (bf.d_2<ze.k_2>) (bf.d_2) new InitChatCoroutine(this.viewModel, (bf.d_2) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InitChatCoroutine) (Object) create((c0_2) obj, (bf.d_2) obj2)).invokeSuspend(ze.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        t8.b_2.I(obj);
        ChatViewModel viewModel = this.viewModel;
        he.e_2 session = ((ChatRepository) viewModel.localDataSource).findSessionByAppId(viewModel.appId);
        he.i_2 scheduler = xe.a_2.b;
        he.e_2 scheduledSession = session.d(scheduler).b(scheduler);
        w7.j_2 onSuccess = new w7.j_2(4, viewModel);
        androidx.room.a_2 onError = new androidx.room.a_2(4);
        ZiaTaskRunnable onComplete = new ZiaTaskRunnable(viewModel, 1);
        // The lookup result reaches the view model only through these three callbacks, never
        // through this method's return value.
        scheduledSession.a(new qe.b_2<>(onSuccess, onError, onComplete));
        return ze.k_2.a;
    }
}
