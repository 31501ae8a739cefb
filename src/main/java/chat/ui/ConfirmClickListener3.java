/*
 * Handles a dialog button click by sending the stored query string through the target fragment,
 * calling prepareForAction before the send and completeAction after it, in that order.
 */
package chat.ui;

import android.content.DialogInterface;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Listener for OK click
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
@RequiredArgsConstructor
public final class ConfirmClickListener3 implements DialogInterface.OnClickListener {

    ChatFragment2 target;
    String value;

    @Override
    public final void onClick(final DialogInterface _dialog, final int _which)
    {
        this.target.prepareForAction();

        this.target.sendQuery(this.value);

        this.target.completeAction();
    }
}
