/*
 * Unrelated UI helpers: an instance serves as a provider that builds a new text-input manager on
 * each get and as a map factory that produces sorted maps. The companion holds independent
 * utilities for date formats, warning logs, thread context, chat actions, argument checks,
 * reflective field lookup and view coordinates. None of them depends on another or on call order.
 */
package app.ui.util

import android.content.res.ColorStateList
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import app.chat.util.ThemeColors
import app.ui.dispatch.DrawableCache
import com.facebook.react.bridge.ReactContext
import com.facebook.react.uimanager.e0_2
import com.facebook.react.uimanager.y_2
import com.facebook.react.util.RCTLog
import com.facebook.react.views.textinput.ReactTextInputManager
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.livechat.android.R
import hf.Function2
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TreeMap
import javax.inject.Provider
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.internal.Symbol
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import sf.ThreadContextElement
import ub.MapFactory
import w3.ReactLogger

class AppUiUtils : Provider<Any>, MapFactory {

	override fun createMap(): Any {
		// TreeMap sorts by natural ordering, so all keys put into it must be mutually comparable.
		return TreeMap<Any, Any>()
	}

	override fun get(): Any {
		return ReactTextInputManager()
	}

	companion object {
		var isEnabled = true

		/**
		 * Joins a date pattern and a time pattern with a space, and styles 0 and 1 share the time
		 * pattern with zone; for example, dateStyle 3 and timeStyle 3 give "M/d/yy h:mm a". Any
		 * other style throws.
		 */
		fun createDateFormat(dateStyle: Int, timeStyle: Int): SimpleDateFormat {
			val pattern = "" + (
				when (dateStyle) {
					0 -> "EEEE, MMMM d, yyyy"
					1 -> "MMMM d, yyyy"
					2 -> "MMM d, yyyy"
					3 -> "M/d/yy"
					else -> throw IllegalArgumentException("Unknown DateFormat style: $dateStyle")
				}
			) + " " + (
				when (timeStyle) {
					0, 1 -> "h:mm:ss a z"
					2 -> "h:mm:ss a"
					3 -> "h:mm a"
					else -> throw IllegalArgumentException("Unknown DateFormat style: $timeStyle")
				}
			)
			// Locale.US keeps month names and the AM/PM marker in English whatever the device
			// locale.
			val sdf: SimpleDateFormat = SimpleDateFormat(pattern, Locale.US)
			return sdf
		}

		fun logWarning(reactContext: ReactContext?, msg: String?) {
			// The JavaScript log module is called only with a live instance and a message, but the
			// native warning below runs every time.
			if (reactContext?.hasActiveReactInstance() == true && msg != null) {
				reactContext.getJSModule(RCTLog::class.java).logIfNoNativeHook("warn", msg)
			}
			ReactLogger.warn("ReactNative", msg)
		}

		val NONE = Symbol("NONE")
		val PENDING = Symbol("PENDING")

		// Runs the block with the context's thread-local state installed and restores it afterwards.
		suspend fun withThreadContext(
				context: CoroutineContext,
				value: Any?,
				countOrElement: Any?,
				block: Function2<Any?, Any?, Any?>
		): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
			val old = updateThreadContext(context, countOrElement)
			// finally restores the earlier thread state even if the block throws.
			try {
				block.invoke(value, ThreadContextElement(continuation, context))
			} finally {
				restoreThreadContext(context, old)
			}
		}

		fun notifyDatePicked(
				actionListener: ZDChatActionsInterface,
				newChatModel: NewChatModel,
				layoutDetails: Layout,
				dateValue: String
		) {
			// The listener receives exactly two keys: the layout id and the picked date string.
			val dataMap = hashMapOf<String, String>(Pair("layoutId", layoutDetails.getId()), Pair("value", dateValue))
			actionListener.onAction(newChatModel.message.chat.sessionId, newChatModel.message.chat.messageId, "onDatePicked", dataMap)
		}

		fun checkArgument(message: String?, condition: Boolean) {
			if (!condition) {
				throw IllegalArgumentException(message)
			}
		}

		fun requireNonNull(obj: Any?) {
			if (obj == null) {
				throw NullPointerException("Argument must not be null")
			}
		}

		/**
		 * Tries the exact name first. If that fails, it falls back to the first declared field
		 * whose type is the same class object, or returns null. Superclass fields are never
		 * searched.
		 */
		fun findField(originalClass: Class<*>, fieldType: Class<*>, name: String): Field? {
			try {
				val field = originalClass.getDeclaredField(name)
				field.setAccessible(true)
				return field
			} catch (e: NoSuchFieldException) {
				for (field in originalClass.getDeclaredFields()) {
					if (field.getType() === fieldType) {
						field.setAccessible(true)
						return field
					}
				}
				return null
			}
		}

		/**
		 * Climbs from the view itself and returns null once a view has no parent.
		 */
		fun findRootView(view: View): e0_2? {
			var viewParent: View = view
			while (viewParent !is e0_2) {
				val parent = viewParent.getParent() ?: return null
				y_2.g(parent is View)
				viewParent = parent as View
			}
			return viewParent as e0_2
		}

		fun getVisibleLocation(reactEditText: View): Point {
			val location = IntArray(2)
			reactEditText.getLocationInWindow(location)
			val visibleWindowFrame = Rect()
			reactEditText.getWindowVisibleDisplayFrame(visibleWindowFrame)
			// Makes the position relative to the visible frame, so window y 300 with frame top 80
			// becomes 220.
			location[0] = (location[0] - visibleWindowFrame.left)
			location[1] = (location[1] - visibleWindowFrame.top)
			return Point(location[0], location[1])
		}
	}
}
