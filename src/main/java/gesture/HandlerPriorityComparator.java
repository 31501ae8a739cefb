/*
 * Orders GestureHandler objects. When both are active, or both are awaiting, the one with the
 * higher activationIndex sorts first. Otherwise an active handler precedes an inactive one, and
 * between two inactive handlers an awaiting one precedes one that is not awaiting.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;

import java.util.Comparator;

public final class HandlerPriorityComparator implements Comparator {
  @Override
  public final int compare(Object o1, Object o2) {
    GestureHandler handler1 = (GestureHandler) o1;
    GestureHandler handler2 = (GestureHandler) o2;
    if (!handler1.isActive || !handler2.isActive) {
      if (!handler1.isAwaiting || !handler2.isAwaiting) {
        if (!handler1.isActive) {
          if (!handler2.isActive) {
            if (handler1.isAwaiting) {
              return -1;
            }
            if (!handler2.isAwaiting) {
              return 0;
            }
          }
          return 1;
        }
        return -1;
      }
    }
    return Integer.signum(handler2.activationIndex - handler1.activationIndex);
  }
}
