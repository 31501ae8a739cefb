/*
 * Removes one fixed view from a window manager when clicked. The clicked view argument is ignored,
 * so the removed view need not be the one clicked.
 */
package chat.ui;

import android.view.View;
import android.view.WindowManager;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

/**
 * Removes a view from the window manager on click
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
@RequiredArgsConstructor
public final class RemoveViewClickListener implements View.OnClickListener {

    WindowManager wm;
    View view;

    @Override
    public final void onClick(View v) {
        wm.removeViewImmediate(view);
    }
}
