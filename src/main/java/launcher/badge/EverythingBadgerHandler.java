/*
 * Badger that publishes a badge count by inserting the target component's package, activity class
 * and count as one row into a launcher content provider. It applies to the single launcher package
 * that getSupportLaunchers lists.
 */
package launcher.badge;

import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;

import badger.BadgeException;
import badger.Badger;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public final class EverythingBadgerHandler implements Badger {

    @Override
    public final void executeBadge(ReactApplicationContext context, ComponentName componentName, int badgeCount) throws BadgeException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("package_name", componentName.getPackageName());
        contentValues.put("activity_name", componentName.getClassName());
        contentValues.put("count", Integer.valueOf(badgeCount));
        // The Uri returned by insert is discarded, so nothing here confirms the count was stored.
        context.getContentResolver().insert(Uri.parse("content://me.everything.badger/apps"), contentValues);
    }

    @Override
    public final List<String> getSupportLaunchers() {
        return Arrays.asList("me.everything.launcher");
    }
}
