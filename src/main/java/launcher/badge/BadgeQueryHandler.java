/*
 * AsyncQueryHandler over the given ContentResolver that adds nothing to the superclass behavior.
 */
package launcher.badge;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

public final class BadgeQueryHandler extends AsyncQueryHandler {

    public BadgeQueryHandler(final ContentResolver cr) {
        super(cr);
    }
}
