/*
 * Runs one step of the Kotlin coroutine machinery: the constructor captures a view model and a
 * list of layouts, create makes a new instance tied to a given continuation, invoke creates that
 * instance and runs it, and invokeSuspend does the write. The body contains no suspension point,
 * so each run finishes in a single invokeSuspend call and returns Unit.
 */
package com.zoho.desk.conversation.carousel;

import com.zoho.desk.conversation.pojo.ChatLayout;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Suspend block that passes the given chat layouts to the view model's data store.
@DebugMetadata(c = "com.zoho.desk.conversation.carousel.ZDCarouselViewModel$updateChatLayout$1", f = "ZDCarouselViewModel.kt", l = {}, m = "invokeSuspend")
public final class UpdateChatLayoutCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ZDCarouselViewModel viewModel ;
    public final List<ChatLayout> chatLayouts;


    public UpdateChatLayoutCoroutine( ZDCarouselViewModel viewModel , List<? extends ChatLayout> chatLayouts , Continuation<? super UpdateChatLayoutCoroutine> completion) {
        // The arity of 2 matches Function2, whose arguments are the scope and the continuation.
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        // The list is stored by reference, not copied, so the write uses whatever the list holds
        // when invokeSuspend runs.
        this.chatLayouts = (List<ChatLayout>) chatLayouts;
    }


    @Override
    public  Continuation<Unit> create( Object value , Continuation<?> completion) {
        // The value argument is not used. Each call builds a new instance with the same view model
        // and layouts.
        return (Continuation<Unit>) (Continuation) new UpdateChatLayoutCoroutine(viewModel, chatLayouts, (Continuation) completion);
    }


    @Override
    public Object invoke( Object scope , Object completion) {
        return ((UpdateChatLayoutCoroutine) (Object) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }


    @Override
    public Object invokeSuspend( Object result) {
        // If the coroutine was resumed with a failure, this rethrows it before anything is
        // written.
        ResultKt.throwOnFailure(result);
        viewModel.dataStore.updateChatLayout(chatLayouts);
        return Unit.INSTANCE;
    }
}
