package com.zoho.gc.livechat.asap;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import java.util.ArrayList;

import pf.c0_2;

/**
 * Coroutine body for saveResourcestoDB. Each create builds a fresh instance carrying the same view
 * model and label list.
 */
@cf.e_2(c = "com.zoho.gc.livechat.asap.ZDChatViewModel$saveResourcestoDB$1", f = "ZDChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class SaveResourcesCoroutine extends cf.g_2 implements hf.p_2 {
    public final ArrayList<ZDLabelEntity> labels;
    public final ChatViewModel viewModel;

    public SaveResourcesCoroutine(ChatViewModel chatViewModel, ArrayList<ZDLabelEntity> arrayList, bf.d_2<? super SaveResourcesCoroutine> continuation) {
        super(2, (bf.d_2) continuation);
        this.viewModel = chatViewModel;
        this.labels = arrayList;
    }

    @Override
    public final bf.d_2<ze.k_2> create(Object obj, bf.d_2<?> continuation) {
        return (bf.d_2<ze.k_2>) (bf.d_2) new SaveResourcesCoroutine(this.viewModel, this.labels, (bf.d_2) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveResourcesCoroutine) (Object) create((c0_2) obj, (bf.d_2) obj2)).invokeSuspend(ze.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        t8.b_2.I(obj);
        // The list is handed to the data source as given. This class neither copies nor checks it,
        // so an empty list is passed through unchanged.
        this.viewModel.chatLocalDataSource.updateResource(this.labels);
        return ze.k_2.a;
    }
}
