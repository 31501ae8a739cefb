/*
 * Badger that sends a badge count as a broadcast intent carrying package name, class name and
 * count. It applies to the single launcher package that getSupportLaunchers lists.
 */
package launcher.badge;

import android.content.ComponentName;
import android.content.Intent;

import badger.BadgeException;
import badger.Badger;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

public final class LauncherBadgeHandler implements Badger {

    @Override
    public final void executeBadge(ReactApplicationContext context, ComponentName componentName, int badgeCount) throws BadgeException {
        Intent i = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
        // The package comes from the context while the class comes from componentName, so a
        // component from another package would be paired with this app's package.
        i.putExtra("packageName",context.getPackageName());
        i.putExtra("className", componentName.getClassName());
        i.putExtra("notificationNum", badgeCount);
        context.sendBroadcast(i);
    }

    @Override
    public final List<String> getSupportLaunchers() {
        return Arrays.asList("com.vivo.launcher");
    }
}
