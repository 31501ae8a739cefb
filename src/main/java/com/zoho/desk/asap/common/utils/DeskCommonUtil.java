package com.zoho.desk.asap.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.zoho.desk.asap.api.response.ASAPAttachment;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil;
import com.zoho.desk.platform.sdk.ui.theme.ZPlatformThemeType;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;

/**
 * The portal screens' shared settings (language, theme, fonts, which features are on) and helpers
 * (strings, drawables, dates, counts, files). One instance for the process.
 */
public class DeskCommonUtil {

    private static DeskCommonUtil instance;

    public static synchronized DeskCommonUtil getInstance() {
        if (instance == null) {
            instance = new DeskCommonUtil();
        }
        return instance;
    }

    /** The portal's fonts; null weights keep the platform's default. */
    public static class FontBuilder {
        private final Typeface medium;
        private final Typeface regular;

        public FontBuilder(Typeface medium, Typeface regular) {
            this.medium = medium;
            this.regular = regular;
        }

        public Typeface getMedium() { return medium; }
        public Typeface getRegular() { return regular; }
    }

    /** Empty until the host chooses one: the device's language applies. */
    private String language = "";
    private String kbLanguage = "";
    private Locale locale;
    private int nightModeFlags;
    private ZDPThemeType asapThemeType = ZDPThemeType.SYSTEM;
    private ZDPTheme lightThemeBuilder = new ZDPTheme.Builder(false).build();
    private ZDPTheme darkThemeBuilder = new ZDPTheme.Builder(true).build();
    private FontBuilder fontBuilder;
    private Pair<String, String> formToLoad;
    private ZDPGCStartChatInterface gcInterface;
    private ZDPortalStartChatInterface chatInterface;

    private boolean screenShotDisabled, clipboardDisabled;
    private boolean sideMenuEnabled = true, poweredByFooterEnabled = true, kbEnabled = true, communityEnabled = true,
            ticketsEnabled = true, submitTicketEnabled = true, addTopicEnabled = true, liveChatEnabled = true,
            chatBotEnabled = true, shareEnabled = true, langChooserEnabled = true, textToSpeechEnabled = true,
            inArticleSearchEnabled = true, attachmentDownloadEnabled = true;

    // Language and theme

    public String getLanguage() { return language; }

    /** The language the portal shows; it also becomes the locale of the screens. */
    public void setLanguage(String language) {
        this.language = language == null ? "" : language;
        this.locale = TextUtils.isEmpty(language) ? null : Locale.forLanguageTag(language);
    }

    public String getKbLanguage() { return kbLanguage; }
    public Locale getLocale() { return locale; }

    public int getNightModeFlags() { return nightModeFlags; }
    public void setNightModeFlags(int nightModeFlags) { this.nightModeFlags = nightModeFlags; }

    public ZDPThemeType getAsapThemeType() { return asapThemeType; }

    /** The portal's theme choice as the UI platform names it. */
    public ZPlatformThemeType getThemeType() {
        switch (asapThemeType) {
            case DARK: return ZPlatformThemeType.DARK;
            case LIGHT: return ZPlatformThemeType.LIGHT;
            default: return ZPlatformThemeType.SYSTEM;
        }
    }

    /** Dark when chosen so, or when the theme follows the device and the device is in night mode. */
    public boolean isDarkTheme() {
        return asapThemeType == ZDPThemeType.DARK
                || (asapThemeType == ZDPThemeType.SYSTEM && nightModeFlags == Configuration.UI_MODE_NIGHT_YES);
    }

    public ZDPTheme getLightThemeBuilder() { return lightThemeBuilder; }
    public ZDPTheme getDarkThemeBuilder() { return darkThemeBuilder; }
    public ZDPTheme getCurrentThemeBuilder() { return isDarkTheme() ? darkThemeBuilder : lightThemeBuilder; }

    /** The accent colour as a CSS colour for the web views. */
    public String getAccentColorString() {
        return String.format("#%06X", 0xFFFFFF & getCurrentThemeBuilder().getColorAccent());
    }

    public FontBuilder getFontBuilder() { return fontBuilder; }

    // Features

    public boolean isScreenShotDisabled() { return screenShotDisabled; }
    public void setScreenShotDisabled(boolean disabled) { screenShotDisabled = disabled; }
    public boolean isClipboardDisabled() { return clipboardDisabled; }
    public boolean isSideMenuEnabled() { return sideMenuEnabled; }
    public boolean isPoweredByFooterEnabled() { return poweredByFooterEnabled; }
    public boolean isKBEnabled() { return kbEnabled; }
    public boolean isCommunityEnabled() { return communityEnabled; }
    public boolean isTicketsEnabled() { return ticketsEnabled; }
    public boolean isSubmitTicketEnabled() { return submitTicketEnabled; }
    public boolean isAddTopicEnabled() { return addTopicEnabled; }
    public boolean isLiveChatEnabled() { return liveChatEnabled; }
    public boolean isChatBotEnabled() { return chatBotEnabled; }
    public boolean isShareEnabled() { return shareEnabled; }
    /** The language choice is offered when the portal has more than one language. */
    public boolean isLangChooserEnabled(Context context) {
        List<?> locales = ZohoDeskPrefUtil.getInstance(context).getLocales();
        return langChooserEnabled && locales != null && locales.size() > 1;
    }
    public boolean isTextToSpeechEnabled() { return textToSpeechEnabled; }
    public boolean isInArticleSearchEnabled() { return inArticleSearchEnabled; }
    public boolean isAttachmentDownloadEnabled() { return attachmentDownloadEnabled; }

    /** The department and layout the ticket form opens with, when the host fixed them. */
    public Pair<String, String> getFormToLoad() { return formToLoad; }

    public ZDPGCStartChatInterface getGcInterface() { return gcInterface; }
    public void setGcInterface(ZDPGCStartChatInterface gcInterface) { this.gcInterface = gcInterface; }
    public ZDPortalStartChatInterface getChatInterface() { return chatInterface; }
    public void setChatInterface(ZDPortalStartChatInterface chatInterface) { this.chatInterface = chatInterface; }

    // Resources

    public String getString(Context context, int resId, Object... args) {
        return args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }

    /** A text that is already resolved. */
    public String getString(Context context, String text) {
        return text;
    }

    /** The singular form for a count of one, else the plural, each formatted with countText. */
    public String getString(Context context, int singularRes, int pluralRes, String countText, int count) {
        return getString(context, count == 1 ? singularRes : pluralRes, countText);
    }

    /** For a count: zeroRes when it is 0, singularRes for 1, else pluralRes, formatted with the count. */
    public String getString(Context context, int pluralRes, int singularRes, int zeroRes, String count) {
        int res = "0".equals(count) ? zeroRes : "1".equals(count) ? singularRes : pluralRes;
        return getString(context, res, count);
    }

    public String getLocalisedString(Context context, int resId) {
        return getString(context, resId);
    }

    public Drawable getDrawable(Context context, int resId) {
        try {
            return ContextCompat.getDrawable(context, resId);
        } catch (Exception e) {
            return null;
        }
    }

    /** Up to two initials of a name, shown where its picture is missing. */
    public String getPlaceHolderText(String name) {
        if (TextUtils.isEmpty(name)) return "";
        StringBuilder text = new StringBuilder();
        for (String part : name.trim().split("\\s+")) {
            if (!part.isEmpty() && text.length() < 2) text.appendCodePoint(part.codePointAt(0));
        }
        return text.toString().toUpperCase(Locale.getDefault());
    }

    /** 999 stays, 1500 is 1.5K, 2000000 is 2M. */
    public String getFormattedCount(String count) {
        if (TextUtils.isEmpty(count)) return "0";
        double value;
        try {
            value = Double.parseDouble(count);
        } catch (NumberFormatException e) {
            return count;
        }
        if (value < 1000) return count;
        String[] units = {"K", "M", "B"};
        int unit = -1;
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        String number = value == Math.floor(value) ? String.valueOf((long) value)
                : String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return number + units[unit];
    }

    // Dates: the server sends ISO 8601 times in UTC.

    public static long convertTimeToLong(String time) {
        Date date = parse(time);
        return date == null ? 0 : date.getTime();
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) return null;
        for (String pattern : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(time);
            } catch (ParseException ignored) {
            }
        }
        try {
            return new Date(Long.parseLong(time));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Date getDisplayTime(Context context, String time) {
        return parse(time);
    }

    public String getFullDisplayDate(Context context, Date date) {
        if (date == null) return "";
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    /** How long ago, such as "5 minutes ago". */
    public String calculateTimeElapsed(Context context, Date date) {
        if (date == null) return "";
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public CharSequence getDisplayTimeString(Context context, String time) {
        return calculateTimeElapsed(context, parse(time));
    }

    /** Whole years since the time (0 within the first year). */
    public int calculateYearElapsed(Context context, String time) {
        Date date = parse(time);
        if (date == null) return 0;
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        int years = now.get(Calendar.YEAR) - then.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < then.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == then.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < then.get(Calendar.DAY_OF_MONTH))) years--;
        return Math.max(years, 0);
    }

    // Files

    private static String extension(String fileName) {
        if (fileName == null) return "";
        return fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    public boolean isImg(String fileName) {
        switch (extension(fileName)) {
            case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp":
                return true;
            default:
                return false;
        }
    }

    /** The MIME type of a file name, or null when its extension is unknown. */
    public String getAttachmentType(String fileName) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension(fileName));
    }

    public static String readableFileSize(long size) {
        if (size <= 0) return "0 B";
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return String.format(Locale.US, "%.1f %s", size / Math.pow(1024, unit), units[unit])
                .replace(".0 ", " ");
    }

    /** The asset, or null when the app does not hold it. */
    public InputStream readInputStreamFromAsset(Context context, String fileName) {
        try {
            return context.getAssets().open(fileName);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<String> getAttachmentIdsListToSend(List<ASAPAttachment> attachments) {
        ArrayList<String> ids = new ArrayList<>();
        if (attachments != null) {
            for (ASAPAttachment attachment : attachments) ids.add(attachment.getId());
        }
        return ids;
    }

    // Forms

    public boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The body of a ticket reply (conversationType 0, a thread) or comment (1); the caller adds the uploads. */
    public HashMap<String, Object> formDataObjectForTicket(String content, boolean isDraft,
            HashMap<Integer, ASAPAttachmentUploadResponse> attachments, int conversationType) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("content", content == null ? "" : content);
        body.put("contentType", "html");
        if (conversationType == 0) {
            body.put("isDraft", isDraft);
        } else {
            body.put("isPublic", true);
        }
        return body;
    }

    /** The body of a topic reply; the caller adds the attachment ids. */
    public HashMap<String, Object> formDataObjectForTopic(String content,
            HashMap<Integer, ASAPAttachmentUploadResponse> attachments, int conversationType) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("content", content == null ? "" : content);
        body.put("contentType", "html");
        return body;
    }

    /** Offers the link to the apps that share text. */
    public void handleShare(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
