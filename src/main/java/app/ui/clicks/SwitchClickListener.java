/*
 * Click listener whose action is fixed by an integer chosen at construction: types 0 and 1 only
 * read a static field, and any other type passes the clicked view to a_2.b.
 */
package app.ui.clicks;

import android.util.TypedValue;
import android.view.View;

import com.swmansion.gesturehandler.react.RNGestureHandlerButtonViewManager;
import com.zoho.desk.conversation.chat.holder.columnholder.c0_2;

public final class SwitchClickListener implements View.OnClickListener {

    /**
     * Set once. Only 0 and 1 have their own cases, so negative or larger values take the default
     * branch.
     */
    public final int type;

    public SwitchClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0: {
                // Only reads the static value, nothing else happens here
                TypedValue typedValue = RNGestureHandlerButtonViewManager.a_2.t;
                break;
            }
            case 1: {
                // Only reads the static value, nothing else happens here
                int value = c0_2.z;
                break;
            }
            default:
                com.zoho.desk.platform.sdk.ui.classic.autocomplete.adapter.a_2.b(v);
                break;
        }
    }
}
