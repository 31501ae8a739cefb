package badger;

import android.content.ComponentName;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

/**
 * Stand-in for the launcher-badge interface of a React Native badge module (an npm package, served as no
 * jar): one launcher's way of showing a count on the app's icon.
 */
public interface Badger {
    void executeBadge(ReactApplicationContext context, ComponentName componentName, int badgeCount) throws BadgeException;

    List<String> getSupportLaunchers();
}
