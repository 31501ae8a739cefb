/*
 * Answers pairwise questions about two gesture handlers: whether they may activate or recognize
 * together, and whether one must wait for, or requires the failure of, the other.
 */
package gesture;

import com.swmansion.gesturehandler.core.GestureHandler;

public interface HandlerRelations {
  boolean canBeActivatedWith(GestureHandler<?> parentHandler, GestureHandler<?> childHandler);
  boolean canRecognizeWith(GestureHandler<?> currentHandler, GestureHandler<?> otherHandler);
  boolean mustWaitFor(GestureHandler<?> currentHandler, GestureHandler<?> otherHandler);
  boolean requiresFailureOf(GestureHandler<?> currentHandler, GestureHandler<?> otherHandler);
}
