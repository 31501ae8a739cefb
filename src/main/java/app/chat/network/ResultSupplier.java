package app.chat.network;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import chat.sync.ChatSyncUtil;

/**
 * Always yields Unit.INSTANCE. Variant 0 returns at once, and any other variant reads
 * ChatStorage.state first.
 */
public final class ResultSupplier implements Function0 {
    public final int variant;

    public ResultSupplier(int variant) {
        this.variant = variant;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return Unit.INSTANCE;
            default:
                {
                    // Only reads the sync state before completing
                    int state = app.chat.util.ChatStorage.state;
                    return Unit.INSTANCE;
                }
        }
    }
}
