/*
 * Stores three untyped arguments and an integer type when constructed, then dispatches on that
 * type each time the view is clicked. Only type 0 does anything: it passes the three arguments and
 * the clicked view to ZDUIUtil.onChatActionClick. Any other type ignores the click.
 */
package com.zoho.desk.conversation.util;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zoho.desk.conversation.chat.NewChatModel;
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface;

public final class ActionClickListener implements View.OnClickListener {

    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    public ActionClickListener(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        int clickType = type;
        Object thirdValue = third;
        Object secondValue = second;
        Object firstValue = first;
        // Type 0 handles a chat action. (The platform's item click lives in
        // com.zoho.desk.platform.sdk.ui.classic.views.ItemImageClickListener.)
        switch (clickType) {
            case 0:
                // The casts require first, second and third to be a ZDChatActionsInterface, a
                // NewChatModel and a BottomSheetDialog, in that order. Objects of other types make
                // the click throw ClassCastException, while nulls pass the cast unchanged.
                ZDUIUtil.onChatActionClick((ZDChatActionsInterface) firstValue, (NewChatModel) secondValue, (BottomSheetDialog) thirdValue, view);
                return;
        }
    }
}
