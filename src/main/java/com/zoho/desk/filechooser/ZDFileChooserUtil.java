/*
 * Static helpers for the chooser screens: UI setup, content-URI lookups and copying, media query
 * filters, time formatting, and handing a file to a viewer app. The class keeps no state of its
 * own. getInputStream creates the shared FileUtils instance on first use and builds paths in its
 * ZDAttachments folder. openIntentChooser needs a provider whose authority is the package name
 * plus .gcprovider.
 */
package com.zoho.desk.filechooser;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;
import storage.FileUtils;

public class ZDFileChooserUtil {

    /**
     * Does nothing when ab is null.
     */
    public static void setActionBarIcon(int res, ActionBar ab, String label) {
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(res);
            ab.setTitle(label);
        }
    }

    public static int getColorFromAttr(int attrColor, Context c) {
        TypedValue typedValue = new TypedValue();
        // A fresh TypedValue has data 0, so the attribute is resolved from the context's theme
        // alone.
        TypedArray a = c.obtainStyledAttributes(typedValue.data, new int[]{attrColor});
        // Falls back to black when the attribute is not set.
        int color = a.getColor(0, Color.BLACK);
        a.recycle();
        return color;

    }

    public static final int SEND_CODE = 100;


    /**
     * Returns the URI's display name, or an empty string when the query returns null or throws.
     * Only DISPLAY_NAME is read, although SIZE is also requested.
     */
    public static String getDataColumn(Context context, Uri uri) {
        String fileName = "";
        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DISPLAY_NAME;
        String column_size = MediaStore.Files.FileColumns.SIZE;

        String[] projection = {column,column_size};
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                int fileNameIndex = cursor.getColumnIndex(column);
                cursor.moveToFirst();
                fileName = cursor.getString(fileNameIndex);
            }
        } catch (Exception e) {
            // whatever was read so far is returned
        } finally {
            // The cursor is closed on both the normal path and the exception path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileName;
    }

    // Builds a "mime_type in('a','b')" selection clause from the given types.
    public static String buildMimeTypeFilter(ArrayList<String> mimeTypes) {
        // Null or empty input yields null, meaning no selection clause.
        if (mimeTypes == null || mimeTypes.isEmpty())
            return null;
        // ArrayList.toString gives [image/png, video/mp4]. Stripping the brackets, turning commas
        // into ',' and removing spaces gives mime_type in('image/png','video/mp4').
        return "mime_type in('" + mimeTypes.toString().replace("[", "").replace
                ("]", "").replaceAll(",", "','").replaceAll(" ", "") + "')";
    }



    public static String getDuration(long duration){

        // Under one hour the result is MM:SS, e.g. 125000 ms → 02:05; otherwise it is HH:MM:SS,
        // e.g. 3725000 ms → 01:02:05.
        if(TimeUnit.MILLISECONDS.toHours(duration) == 0){
            // Minutes and seconds are reduced by subtracting the whole hours or minutes already
            // counted.
            return String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        }else{
            return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        }
    }

    /**
     * Copies the content behind uri into ZDAttachments through FileUtils and returns that File, or
     * null when no stream is opened.
     */
    public static File getInputStream(Context context, Uri uri, String fileName){
        if(FileUtils.instance == null) {
            FileUtils.instance = new FileUtils(context);
        }
        FileUtils fileUtils = FileUtils.instance;
        File file = null;
        if (fileName != null) {
            // Only the last path segment is kept, so a/b/c.pdf becomes c.pdf; the names . and ..
            // return null.
            fileName = new File(fileName).getName();
            if (".".equals(fileName) || "..".equals(fileName)) {
                return null;
            }
        }
        try {
            // The stream is opened once, checked for null, then handed to saveFile.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if(inputStream!=null) {
                fileUtils.saveFile(inputStream, fileName);
                file = new File(((Context) fileUtils.context).getFilesDir() + File.separator + "ZDAttachments" + File.separator + fileName);
            }
        } catch (FileNotFoundException e) {
        }
        return file;
    }


    public static void openIntentChooser(Context context, File file) {
        String resultName;
        try {
            // The name is URL-encoded so getFileExtensionFromUrl can parse names with spaces, and
            // + is turned back into %20.
            resultName = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            resultName = file.getName();
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(resultName);
        // Lower-casing happens only for non-empty values, so null passes through as null.
        String fileExtension = TextUtils.isEmpty(extension) ? extension : extension.toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        String mimeType = TextUtils.isEmpty(type) ? type : type.toLowerCase();

        Uri apkURI = FileProvider.getUriForFile(
                context, context.getPackageName()+".gcprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(apkURI, mimeType);
        // Grants the receiving app read access to the FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // If no app handles the intent, the exception is swallowed and nothing opens.
            context.startActivity(intent);
        }catch (ActivityNotFoundException anfe){
        }
    }


}
