/*
 * Supplies the list of gesture handlers attached to a given view.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;

import android.view.View;

import java.util.ArrayList;

public interface HandlerProvider {
  ArrayList<GestureHandler<?>> getHandlersForView(View view);
}
