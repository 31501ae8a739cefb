/*
 * Base activity that applies the SDK's configured language to the default locale and resources,
 * then picks one of three styles before calling super.onCreate and records that choice in
 * AppSettings. After creation it notifies the ChatSyncUtil listener with "sdk_open". Resume and
 * pause toggle the shared ChatSyncUtil.started flag. Resume also starts a PresenceFetcher for the
 * app key, and pause posts a SessionResetTask to the application manager's handler.
 */
package app.livechat.activity;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.operation.SalesIQApplicationManager;

import events.EventHandler;
import app.chat.network.PresenceFetcher;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;

import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class ThemedActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            String salesiqLanguage = StringUtils.getLanguage();
            // A null, empty or whitespace-only language skips all locale changes and keeps the
            // device locale.
            if (salesiqLanguage != null && salesiqLanguage.trim().length() > 0) {
                Locale locale = null;
                if (salesiqLanguage.equalsIgnoreCase("zh_TW") || salesiqLanguage.equalsIgnoreCase("zh_tw")) {
                    locale = new Locale("zh", "TW");
                } else if (salesiqLanguage.equalsIgnoreCase("id")) {
                    // Indonesian "id" is mapped to "in", the legacy code that older Java Locale
                    // uses.
                    locale = new Locale("in");
                } else {
                    locale = new Locale(salesiqLanguage);
                }
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, null);
            }
        } catch (Exception e) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean debugLogging = SdkState.debugLogging;
        }
        SharedPreferences prefs = UiUtils.getPreferences();
        int theme;
        // Following the OS is the default when the key is missing; when there are no preferences
        // at all, the fixed base style is used.
        if (prefs != null && prefs.getBoolean("SYNC_WITH_OS", true)) {
            // Keeps only the night bits of uiMode: night-yes selects the dark style and night-no
            // the dark-action-bar style.
            int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (currentNightMode) {
                case Configuration.UI_MODE_NIGHT_NO:
                    theme = R.style.Theme_SalesIQ_Base_DarkActionBar;
                    setTheme(theme);
                    com.zoho.livechat.android.LiveChatRuntime.AppSettings.setThemeId(theme);
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    theme = R.style.Theme_SalesIQ_Base_Dark;
                    setTheme(theme);
                    com.zoho.livechat.android.LiveChatRuntime.AppSettings.setThemeId(theme);
                    break;
                default:
                    // Undefined night mode leaves the current theme untouched
                    break;
            }
        } else {
            theme = R.style.Theme_SalesIQ_Base;
            setTheme(theme);
            com.zoho.livechat.android.LiveChatRuntime.AppSettings.setThemeId(theme);
        }
        // The style is set before super.onCreate so it takes effect when the window is created.
        super.onCreate(savedInstanceState);
        EventHandler listener = ChatSyncUtil.listener;
        if (listener != null) {
            listener.handle(null, "sdk_open");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ChatSyncUtil.started = false;
        SalesIQApplicationManager applicationManager = com.zoho.livechat.android.LiveChatRuntime.applicationManager;
        if (applicationManager != null) {
            // The task is posted rather than run inline, and it is skipped when the runtime has no
            // application manager.
            applicationManager.mainHandler.post(new SessionResetTask());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // started stays true only between resume and pause.
        ChatSyncUtil.started = true;
        // A new fetcher is created on every resume.
        new PresenceFetcher(StringUtils.getAppKey()).start();
    }
}
