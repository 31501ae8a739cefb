package chat.ui;

import android.content.DialogInterface;

import java.util.Hashtable;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final String query;
    public final Hashtable params;
    public final ChatFragment2 owner;

    public ConfirmClickListener(ChatFragment2 fragment, String query, Hashtable params) {
        this.owner = fragment;
        this.params = params;
        this.query = query;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // prepareForAction always runs before the send and completeAction after it on both paths.
        // A null params sends the bare query.
        owner.prepareForAction();
        if (this.params != null) {
            owner.sendQueryWithParams(this.params, this.query);
        } else {
            owner.sendQuery(this.query);
        }
        owner.completeAction();
    }
}
