package com.zoho.desk.conversation.util;

import android.view.View;

import com.google.android.material.bottomsheet.b_2;
import com.zoho.desk.conversation.chat.NewChatModel;
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface;
import com.zoho.desk.platform.proto.ZPlatformUIProto;
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener;
import com.zoho.desk.platform.sdk.ui.classic.views.ImageBindingKt;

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
        // Type 0 handles a chat action; any other type handles a platform item click
        switch (clickType) {
            case 0:
                ZDUIUtil.onChatActionClick((ZDChatActionsInterface) firstValue, (NewChatModel) secondValue, (b_2) thirdValue, view);
                return;
            default:
                ImageBindingKt.onItemClick((ZPlatformUIProto.ZPItem) firstValue, (String) secondValue, (ZPlatformComponentListener) thirdValue, view);
                return;
        }
    }
}
