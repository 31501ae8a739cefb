/*
 * Abstracts view-tree traversal: child lookup by index, whether a parent intercepts its children,
 * and a view's pointer-events setting.
 */
package gesture;

import android.view.View;
import android.view.ViewGroup;

import com.swmansion.gesturehandler.core.PointerEventsConfig;

public interface ViewHierarchy {
  View getChildAtIndex(ViewGroup parent, int index);
  boolean shouldInterceptChildren(ViewGroup parent);
  PointerEventsConfig getPointerEventsConfig(View view);
}
