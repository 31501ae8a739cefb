package chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.chat.util.StringUtils;

/**
 * A badge with the visitor's unread messages: a new count fades in over the old one
 * (CountAnimationListener).
 */
public class CountFragment extends Fragment {
    public TextView countTextOn;
    public TextView countTextOff;
    public View onBadge;
    public View offBadge;
    public View dimBadge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(requireContext());
        countTextOn = new TextView(requireContext());
        countTextOff = new TextView(requireContext());
        onBadge = countTextOn;
        offBadge = countTextOff;
        dimBadge = new View(requireContext());
        frame.addView(countTextOff);
        frame.addView(countTextOn);
        frame.addView(dimBadge);
        countTextOff.setText(String.valueOf(StringUtils.getUnreadCount()));
        onBadge.setVisibility(View.GONE);
        return frame;
    }

    /** Shows the current unread count. */
    public void refresh() {
        int count = StringUtils.getUnreadCount();
        new CountAnimationListener(this, true, count).onAnimationEnd(null);
    }
}
