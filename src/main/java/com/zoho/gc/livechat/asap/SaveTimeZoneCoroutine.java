package com.zoho.gc.livechat.asap;

import com.zoho.desk.conversation.database.ZDTimeZoneEntity;

import java.util.ArrayList;

import pf.c0_2;

/**
 * Coroutine body for saveTimeZoneDB. Each create builds a fresh instance carrying the same view
 * model and time zone list.
 */
@cf.e_2(c = "com.zoho.gc.livechat.asap.ZDChatViewModel$saveTimeZoneDB$1", f = "ZDChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class SaveTimeZoneCoroutine extends cf.g_2 implements hf.p_2 {
    public final ArrayList<ZDTimeZoneEntity> timeZones;
    public final ChatViewModel viewModel;

    public SaveTimeZoneCoroutine(ChatViewModel chatViewModel, ArrayList<ZDTimeZoneEntity> arrayList, bf.d_2<? super SaveTimeZoneCoroutine> continuation) {
        super(2, (bf.d_2) continuation);
        this.viewModel = chatViewModel;
        this.timeZones = arrayList;
    }

    @Override
    public final bf.d_2<ze.k_2> create(Object obj, bf.d_2<?> continuation) {
        return (bf.d_2<ze.k_2>) (bf.d_2) new SaveTimeZoneCoroutine(this.viewModel, this.timeZones, (bf.d_2) continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveTimeZoneCoroutine) (Object) create((c0_2) obj, (bf.d_2) obj2)).invokeSuspend(ze.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        t8.b_2.I(obj);
        // The list is handed to the data source as given. This class neither copies nor checks it,
        // so an empty list is passed through unchanged.
        this.viewModel.chatLocalDataSource.updateTimeZone(this.timeZones);
        return ze.k_2.a;
    }
}
