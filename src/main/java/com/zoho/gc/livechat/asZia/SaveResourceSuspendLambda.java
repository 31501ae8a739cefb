/*
 * Writes a list of label entities to a Zia chat view model's local data source through
 * updateResource, as a coroutine body. create copies the view model and list into a new instance,
 * invoke creates one and runs its body with Unit, and the body ends when updateResource returns.
 */
package com.zoho.gc.livechat.asZia;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import kotlin.ResultKt;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.zoho.gc.livechat.asZia.ZiaChatViewModel$saveResourceToDB$1", f = "ZiaChatViewModel.kt", l = {}, m = "invokeSuspend")
public final class SaveResourceSuspendLambda extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final ZiaChatViewModel viewModel;
    // Every copy made by create shares this same list reference, so changes made to it before the
    // body runs are written too.
    public final ArrayList<ZDLabelEntity> labels;

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((SaveResourceSuspendLambda) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new SaveResourceSuspendLambda(this.viewModel, this.labels, (Continuation) continuation);
    }

    public SaveResourceSuspendLambda(ZiaChatViewModel viewModel,
                                     ArrayList<ZDLabelEntity> labels, Continuation<? super SaveResourceSuspendLambda> completion) {
        // Arity 2 matches the scope and continuation that invoke takes.
        super(2, (Continuation) completion);
        this.viewModel = viewModel;
        this.labels = labels;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Nothing here switches threads, so this call runs on whatever dispatcher the launching
        // scope chose and holds that thread until it returns.
        viewModel.getChatLocalDataSource().updateResource(labels);
        return Unit.INSTANCE;
    }
}
