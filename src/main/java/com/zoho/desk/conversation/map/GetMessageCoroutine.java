/*
 * Coroutine body that looks a message up by id in the view model's data store and, when one is
 * found, hands it to ShowMessageCoroutine on the main dispatcher in the view model's scope. create
 * copies the captured view model and id into a new instance, invoke builds that instance and runs
 * invokeSuspend at once, and invokeSuspend finishes in one call without suspending. The lookup
 * runs on whatever dispatcher started this coroutine; only delivery of the result moves to main.
 */
package com.zoho.desk.conversation.map;

import androidx.lifecycle.ViewModelKt;

import com.zoho.desk.conversation.pojo.Message;


import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DebugMetadata(c = "com.zoho.desk.conversation.map.ZDMapViewModel$getMessage$1$1", f = "ZDMapViewModel.kt", l = {}, m = "invokeSuspend")
public final class GetMessageCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final MapViewModel viewModel;

    public final String messageId;

    public GetMessageCoroutine(MapViewModel viewModel, String messageId, Continuation<? super GetMessageCoroutine> continuation) {
        // Arity 2 matches Function2: the scope and the continuation.
        super(2, (Continuation) continuation);
        this.viewModel = viewModel;
        this.messageId = messageId;
    }

    @NotNull
    @Override
    public final Continuation<Unit> create(@Nullable Object obj, @NotNull Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new GetMessageCoroutine(viewModel, messageId, (Continuation<? super GetMessageCoroutine>) continuation);
    }

    @Nullable
    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((GetMessageCoroutine) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Nullable
    @Override
    public final Object invokeSuspend(@NotNull Object result) {

        // Rethrows if the resumed result holds a failure.
        ResultKt.throwOnFailure(result);

        Message message = viewModel.dataStore.findMessage(messageId);

        // When no message matches, nothing is launched and messages keeps its previous
        // value.
        if(message != null){
                // The launched job is not awaited, so this returns before the message is shown,
                // and the job is cancelled along with the view model's scope.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getMain(), CoroutineStart.DEFAULT, new ShowMessageCoroutine(viewModel, message, null));
        }

        return Unit.INSTANCE;
    }
}
