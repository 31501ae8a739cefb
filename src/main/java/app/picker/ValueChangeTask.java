/*
 * Steps a number picker's value by one, up or down. It first reflectively calls the superclass's
 * changeValueByOne and steps the value by hand with wraparound when that call fails. When
 * notifyChanged is set, picker.d() is called afterwards.
 */
package app.picker;

import android.util.Log;

import com.henninghall.date_picker.pickers.AndroidNative;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ValueChangeTask implements Runnable {
	
	public final AndroidNative picker;
	public final AndroidNative target;
	public final boolean increase;
	public final boolean notifyChanged;
	
	public ValueChangeTask(final AndroidNative picker, final AndroidNative target,
	                       final boolean increase, final boolean notifyChanged) {
		this.picker = picker;
		this.target = target;
		this.increase = increase;
		this.notifyChanged = notifyChanged;
	}
	
	@Override
	public final void run() {
		boolean changed = false;
		try {
			// the superclass method is not accessible, so it is called reflectively
			Method method = picker.getClass().getSuperclass()
					.getDeclaredMethod("changeValueByOne", boolean.class);
			method.setAccessible(true);
			// The method is looked up on picker's superclass but invoked on target.
			method.invoke(target, increase);
			// changed is set only after invoke returns, so any caught failure leads to the manual
			// step.
			changed = true;
		} catch (NoSuchMethodException e) {
			Log.w("changeValueByOne", e);
		} catch (IllegalArgumentException e) {
			Log.w("changeValueByOne", e);
		} catch (IllegalAccessException e) {
			Log.w("changeValueByOne", e);
		} catch (InvocationTargetException e) {
			Log.w("changeValueByOne", e);
		} finally {
			// step the value directly when the reflective call did not go through
			if(!changed) {
				int min = picker.getMinValue();
				int range = picker.getMaxValue() - min + 1;
				// The value wraps within min..max. With min 0 and max 9, decreasing from 0 gives
				// ((0 - 0 - 1) % 10 + 10) % 10 = 9; adding range keeps Java's negative remainder
				// in range.
				picker.setValue(min + ((picker.getValue() - min + (increase ? 1 : -1)) % range + range) % range);
			}
		}
		if(notifyChanged) picker.d();
	}
	
}
