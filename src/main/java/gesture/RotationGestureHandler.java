/*
 * Tracks a two-finger rotation. Each updateTracking call looks up the two stored pointer ids in
 * the MotionEvent, sets the focal point to their midpoint, computes the angle of the line between
 * them, and derives rotationDelta from the previous angle. pointerIds must hold ids present in the
 * event, because findPointerIndex gives -1 otherwise.
 */
package gesture;

import android.view.MotionEvent;

public final class RotationGestureHandler {
    public interface  RotationListener {
        void onRotationBegin(RotationGestureHandler handler);
        void onRotationUpdate(RotationGestureHandler handler);
        void onRotationEnd(RotationGestureHandler handler);
    }

    public final int[] pointerIds;

    public final RotationListener listener;
    public boolean trackingStarted;
    /**
     * NaN marks a missing previous angle and makes the first delta 0. A new double field starts at
     * 0.0, so NaN must be assigned before tracking starts.
     */
    public double angle;
    public double rotationDelta;
    public long lastEventTime;
    public long previousEventTime;
    public float focalX;
    public float focalY;

    public RotationGestureHandler(RotationListener listener) {
        this.listener = listener;
        this.pointerIds = new int[2];
    }

    public final void updateTracking(MotionEvent event) {
        // Shifting the times first makes previousEventTime and lastEventTime span the last two
        // updates.
        previousEventTime = lastEventTime;
        lastEventTime = event.getEventTime();

        int[] pointerIds = this.pointerIds;
        int firstPointerIndex = event.findPointerIndex(pointerIds[0]);
        int secondPointerIndex = event.findPointerIndex(pointerIds[1]);
        float firstPointerX = event.getX(firstPointerIndex);
        float firstPointerY = event.getY(firstPointerIndex);
        float secondPointerX = event.getX(secondPointerIndex);
        float secondPointerY = event.getY(secondPointerIndex);

        focalX = (firstPointerX + secondPointerX) * 0.5f;
        focalY = (firstPointerY + secondPointerY) * 0.5f;

        // Screen y grows downward, so negating atan2 makes counterclockwise turns positive: a
        // second pointer 10 px right of and 10 px above the first gives π/4.
        double angle = -Math.atan2(secondPointerY - firstPointerY, secondPointerX - firstPointerX);
        double deltaAngle;

        if (Double.isNaN(this.angle)) {
            deltaAngle = 0;
        } else {
            // The delta is the previous angle minus the current one, so an angle rising from 0.1
            // to 0.3 gives -0.2.
            deltaAngle = this.angle - angle;
        }

        this.angle = angle;
        this.rotationDelta = deltaAngle;

        /**
         * Check if we have crossed boundaries and adjust angle deltas accordingly
         */

        if (this.rotationDelta > Math.PI) {
            // Subtracting π rather than 2π leaves a value in (0, π]; the half-turn checks below
            // finish the wrap.
            deltaAngle -= Math.PI;
            this.rotationDelta = deltaAngle;
        } else if (this.rotationDelta < -Math.PI) {
            deltaAngle += Math.PI;
            this.rotationDelta = deltaAngle;
        }

        // Together with the step above, this folds the delta into [-π/2, π/2]. For example,
        // previous 3.0 and new -3.0 give 6.0; minus π is about 2.858, still over π/2, so minus π
        // again gives about -0.283, the short way across the ±π seam.
        if (deltaAngle > Math.PI / 2) {
            this.rotationDelta = deltaAngle - Math.PI;
        } else if (deltaAngle < -Math.PI / 2) {
            this.rotationDelta = deltaAngle + Math.PI;
        }
    }
}
