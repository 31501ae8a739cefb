/*
 * Extends the general UI handler with map operations: data changes (add and remove, each for one
 * content-pattern item or a list, plus clear) and camera changes (moving to a point or zooming to
 * a bound). The interface holds no state, so implementations own whatever map content these calls
 * change.
 */
package com.zoho.desk.platform.binder.core.handlers;

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData;
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import java.util.List;


public interface ZPlatformOnMapUIHandler extends ZPlatformOnUIHandler {
    void enableLocation();

    void showInfoWindow(String str, ZPlatformContentPatternData zPlatformContentPatternData);

    void addData(ZPlatformContentPatternData zPlatformContentPatternData);

    void addData(List<? extends ZPlatformContentPatternData> list);

    void removeData(ZPlatformContentPatternData zPlatformContentPatternData);

    void removeData(List<? extends ZPlatformContentPatternData> list);

    void clear();

    void moveTo(double d, double d2, float f);

    /**
     * The callback is a Kotlin Function2 returning Unit, so a Java lambda passed here must return
     * Unit.INSTANCE.
     */
    void zoomToBound(int i, boolean z, int i2, Function2<? super ZPlatformViewData.Coordinate.CoordinateBuilder, ? super Integer, Unit> function2);

    public final class DefaultImpls {
        /**
         * Forwards unchanged to the parent handler's helper, so map handlers get the same
         * drawer-lock behaviour as any other handler.
         */
        public static void setDrawerLockMode( ZPlatformOnMapUIHandler zPlatformOnMapUIHandler, int i) {
            ZPlatformOnUIHandler.DefaultImpls.setDrawerLockMode(zPlatformOnMapUIHandler, i);
        }
    }
}
