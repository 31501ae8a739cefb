/*
 * Coroutine body that passes a list of chat layouts to the view model's data store for updating.
 * The list reference captured at construction is handed on as is, and create gives each run its
 * own instance with the same view model and list. invoke creates that instance and runs
 * invokeSuspend at once, which completes without suspending; the thread it runs on is set by
 * whoever launches it.
 */
package com.zoho.desk.conversation.map;

import com.zoho.desk.conversation.pojo.ChatLayout;


import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.zoho.desk.conversation.map.ZDMapViewModel$updateChatLayout$1", f = "ZDMapViewModel.kt", l = {}, m = "invokeSuspend")
public final class UpdateChatLayoutCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final MapViewModel viewModel;

    public final List<ChatLayout> chatLayouts;

    public UpdateChatLayoutCoroutine(MapViewModel viewModel, List<? extends ChatLayout> chatLayouts, Continuation<? super UpdateChatLayoutCoroutine> continuation) {
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        // The cast only changes the element type; the caller's list object is kept, so changes
        // made to it before the update runs are seen by the update.
        this.chatLayouts = (List<ChatLayout>) chatLayouts;
    }

    @NotNull
    @Override
    public final Continuation<Unit> create(@Nullable Object obj, @NotNull Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new UpdateChatLayoutCoroutine(viewModel, chatLayouts, (Continuation<? super UpdateChatLayoutCoroutine>) continuation);
    }

    @Nullable
    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((UpdateChatLayoutCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {
        ResultKt.throwOnFailure(result);

        // An exception thrown by the update propagates out of invokeSuspend to the launching
        // scope.
        viewModel.dataStore.updateChatLayout(chatLayouts);

        return Unit.INSTANCE;
    }
}
