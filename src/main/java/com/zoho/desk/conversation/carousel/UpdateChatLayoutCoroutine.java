package com.zoho.desk.conversation.carousel;

import com.zoho.desk.conversation.pojo.ChatLayout;

import java.util.List;

// Suspend block that passes the given chat layouts to the view model's data store.
@cf.e_2(c = "com.zoho.desk.conversation.carousel.ZDCarouselViewModel$updateChatLayout$1", f = "ZDCarouselViewModel.kt", l = {}, m = "invokeSuspend")
public final class UpdateChatLayoutCoroutine extends cf.g_2 implements hf.p_2 {
    public final ZDCarouselViewModel viewModel ;
    public final List<ChatLayout> chatLayouts;


    public UpdateChatLayoutCoroutine( ZDCarouselViewModel viewModel , List<? extends ChatLayout> chatLayouts , bf.d_2<? super UpdateChatLayoutCoroutine> completion) {
        super(2, (bf.d_2) completion);
        this.viewModel = viewModel;
        this.chatLayouts = (List<ChatLayout>) chatLayouts;
    }


    @Override
    public  bf.d_2<ze.k_2> create( Object value , bf.d_2<?> completion) {
        // Each start gets a fresh instance with the same view model and list. Neither is copied.
        return (bf.d_2<ze.k_2>) (bf.d_2) new UpdateChatLayoutCoroutine(viewModel, chatLayouts, (bf.d_2) completion);
    }


    @Override
    public Object invoke( Object scope , Object completion) {
        // Every invoke builds a new instance through create and runs it at once.
        return ((UpdateChatLayoutCoroutine) (Object) create(scope, (bf.d_2) completion)).invokeSuspend(ze.k_2.a);
    }


    @Override
    public Object invokeSuspend( Object result) {
        t8.b_2.I(result);
        // chatLayouts is held by reference, so changes the caller makes after launch can reach the
        // store.
        viewModel.dataStore.updateChatLayout(chatLayouts);
        return ze.k_2.a;
    }
}
