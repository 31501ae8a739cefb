package chat.ui;

import android.content.DialogInterface;

import java.util.Hashtable;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final String query;
    public final Hashtable params2;
    public final ChatFragment2 owner;

    public ConfirmClickListener(ChatFragment2 fragment, String query, Hashtable params2) {
        this.owner = fragment;
        this.params2 = params2;
        this.query = query;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // prepareForAction always runs before the send and completeAction after it on both paths.
        // A null params2 sends the bare query.
        owner.prepareForAction();
        if (this.params2 != null) {
            owner.sendQueryWithParams(this.params2, this.query);
        } else {
            owner.sendQuery(this.query);
        }
        owner.completeAction();
    }
}
