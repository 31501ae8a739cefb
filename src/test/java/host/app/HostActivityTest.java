/*
 * Builds the host Activity under Robolectric, made visible, then checks that its list is shown and
 * has as many rows as the Activity reports entries.
 */
package host.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void startsAndShowsOneEntryPerSdkStart() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().visible().get();
        // The cast assumes the list is the content frame's first child.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.isShown());
        assertEquals(activity.getEntries().size(), list.getAdapter().getCount());
    }
}
