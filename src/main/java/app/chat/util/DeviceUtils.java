package app.chat.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import app.chat.ChatInfo;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.salesiqembed.ZohoSalesIQ;
import java.util.ArrayList;
import java.util.Locale;

/** The device's writing direction, the home screen's tabs and the SDK's dialogs. */
public final class DeviceUtils {

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The home screen's tabs in order: conversations when chat is on, articles when they are on. */
    public static ArrayList<ZohoSalesIQ.Tab> getTabs() {
        ArrayList<ZohoSalesIQ.Tab> tabs = new ArrayList<>();
        if (StringUtils.isChatEnabled()) tabs.add(ZohoSalesIQ.Tab.Conversations);
        if (StringUtils.isArticlesEnabled()) tabs.add(ZohoSalesIQ.Tab.FAQ);
        return tabs;
    }

    /** The dialog theme of the chat's light or dark theme. */
    public static int getDialogTheme() {
        int theme = ThemeColors.getDialogThemeId(LiveChatRuntime.applicationManager.context);
        return theme != 0 ? theme : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;
    }

    public static AlertDialog.Builder createDialogBuilder(Context activity) {
        return new AlertDialog.Builder(activity, getDialogTheme());
    }

    /** The line an info row shows for a conversation event (its meta's mode). */
    public static final class MessageFormatter {

        public static String format(Context context, ChatInfo info) {
            String name = info.opUser != null ? StringUtils.asString(info.opUser.get("dname")) : null;
            if (info.mode == null) return null;
            switch (info.mode) {
                case "ACCEPTED":
                case "JOIN":
                case "CHATMONITOR_JOIN":
                    return context.getString(R.string.siq_info_joined, name);
                case "TRANSFER":
                case "FORWARD":
                    return context.getString(R.string.siq_info_transferred, name);
                case "END_CHAT":
                case "END_SUPPORT":
                    return context.getString(R.string.siq_info_ended);
                default:
                    return null;
            }
        }
    }
}
