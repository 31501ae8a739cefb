/*
 * Supplies a no-argument callback that returns kotlin.Unit, with its effect picked by the int
 * given at construction. MessageSendThread passes one to a RetryThread when the server reports
 * that the conversation has already ended.
 */
package app.chat.network;

import app.chat.util.ChatStorage;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import java.util.concurrent.ThreadPoolExecutor;

public final class ConversationEndTask implements kotlin.jvm.functions.Function0 {
    /**
     * Selects the branch that invoke() takes. The field is final, so one object always takes the
     * same branch.
     */
    public final int kind;

    public ConversationEndTask(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        // Kind 0 has no effect besides returning kotlin.Unit.INSTANCE; any other kind also calls
        // ChatStorage.reset(). MessageSendThread passes kind 0.
        switch (this.kind) {
            case 0:
                return kotlin.Unit.INSTANCE;
            default:
                int state = ChatStorage.state;
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean debug = SdkState.debugLogging;
                ChatStorage.reset();
                return kotlin.Unit.INSTANCE;
        }
    }
}
