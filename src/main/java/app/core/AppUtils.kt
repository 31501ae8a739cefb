/*
 * Shared helpers for an app that mixes a React Native bridge, a chat SDK and coroutines. Display
 * metrics are cached in companion fields: initDisplayMetrics or ensureDisplayMetrics must run
 * first, and getDimensionsMap and insetsToWritableMap then read those fields. The rest are
 * standalone helpers for lists, binary search, Calendar dates, colour conversion, result checks,
 * coroutine dispatch, and XOR of buffer bytes. The class implements chat-start, task-continuation
 * and provider interfaces, and each override hands off to a library call.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.util.SupportConstants
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.infer.annotation.Assertions
import com.facebook.react.views.scroll.ReactScrollViewManager
import com.zoho.desk.asap.common.utils.ZDPortalStartChatInterface
import com.zoho.desk.chat.ChatUtil
import com.zoho.desk.chat.ZDPortalChat
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.ui.datetimepicker.date.data.Month
import com.zoho.livechat.android.constants.UrlUtil
import date.model.YearMonth
import app.chat.network.SdkDeviceRequest
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Executor
import javax.inject.Provider
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import okio.Buffer
import androidx.core.graphics.Insets
import util.types.Result
import kotlinx.coroutines.yield
import kotlin.experimental.xor
import kotlin.math.pow

/**
 * The companion field shared is created when the companion initialises, so it exists before any
 * caller builds its own instance.
 */
open class AppUtils() : ZDPortalStartChatInterface, SuccessContinuation<Bundle?, Bundle?>,
    Provider<Any> {

    /**
     * Delegates to the no-argument constructor and keeps no field for the argument.
     */
    constructor(variant: Int) : this()

    companion object {
        @JvmField
        var instance: AppUtils? = null
        @JvmField
        val EMPTY_INTS = IntArray(0)
        @JvmField
        val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
        // Returns a List view over the vararg array, or emptyList() when no arguments are passed.
        @JvmStatic
        @Suppress("KotlinConstantConditions")
        fun listOfArgs(vararg elements: Any?): List<Any?> {
            return if (elements.size > 0) elements.asList() else emptyList()
        }

        // Unlike listOfArgs, this always returns a new mutable ArrayList, even for zero arguments.
        @JvmStatic
        fun arrayListOfArgs(vararg elements: Any?): ArrayList<Any?> {
            return if (elements.size == 0) ArrayList() else arrayListOf(*elements)
        }

        // Alternates characters, starting with firstContent. For example, "abc" and "de" give
        // "adbec".
        @JvmStatic
        fun interleave(
            firstContent: String,
            secondContent: String,
        ): String {
            val longer = firstContent.length
            val shorter = secondContent.length
            // firstContent must be equal in length to secondContent or exactly one character
            // longer. Any other pair throws IllegalArgumentException.
            require(longer - shorter in 0..1) { "Invalid input received" }
            val result = StringBuilder(shorter + longer)
            for (i in 0..<longer) {
                result.append(firstContent[i])
                if (secondContent.length > i) {
                    result.append(secondContent[i])
                }
            }
            return result.toString()
        }

        // Set by initDisplayMetrics to the context's resource metrics. screenMetrics holds the
        // full real display size.
        @JvmField
        var displayMetrics: DisplayMetrics? = null
        @JvmField
        var screenMetrics: DisplayMetrics? = null

        @JvmField
        var appContext: Context? = null


        @JvmStatic
        fun initDisplayMetrics(context: Context) {
            val appDisplayMetrics = context.resources.displayMetrics

            displayMetrics = appDisplayMetrics

            val realMetrics = DisplayMetrics()
            // Works on a copy, so getRealMetrics below writes into realMetrics and leaves the
            // resource metrics object unchanged.
            realMetrics.setTo(appDisplayMetrics)

            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            Assertions.assertNotNull(wm, "WindowManager is null!")
            wm!!.defaultDisplay.getRealMetrics(realMetrics)
            screenMetrics = realMetrics
        }

        // Checks only screenMetrics. If it is unset, context must be non-null or the !! throws.
        @JvmStatic
        fun ensureDisplayMetrics(context: Context?) {
            if (screenMetrics != null) {
                return
            }
            initDisplayMetrics(context!!)
        }

        // Both metrics must already be set. Each one becomes a nested map under its own key.
        @JvmStatic
        fun getDimensionsMap(fontScale: Double): WritableNativeMap {
            Assertions.assertCondition(
                displayMetrics != null && screenMetrics != null,
                "DisplayMetricsHolder must be initialized with" +
                        " initDisplayMetricsIfNotInitialized or initDisplayMetrics"
            )

            val dimensionsMap = WritableNativeMap()

            dimensionsMap.putMap("windowPhysicalPixels",
                metricsToMap(displayMetrics!!, fontScale)
            )
            dimensionsMap.putMap("screenPhysicalPixels",
                metricsToMap(screenMetrics!!, fontScale)
            )
            return dimensionsMap
        }

        @JvmStatic
        fun metricsToMap(metrics: DisplayMetrics, fontScale: Double): WritableNativeMap {
            val metricsMap = WritableNativeMap()
            metricsMap.putInt("width", metrics.widthPixels)
            metricsMap.putInt("height", metrics.heightPixels)
            metricsMap.putDouble("scale", metrics.density.toDouble())
            metricsMap.putDouble("fontScale", fontScale)
            metricsMap.putDouble("densityDpi", metrics.densityDpi.toDouble())
            return metricsMap
        }

        /**
         * Converts insets into a [WritableMap] of density-independent values
         * that can be consumed by React Native.
         */
        @JvmStatic
        fun insetsToWritableMap(insets: Insets): WritableMap {
            val insetsMap = Arguments.createMap()
            // Pixel insets are divided by density to give dp. For example, a top inset of 48 px at
            // density 2.0 is put as 24.0. displayMetrics must already be initialised, or the !!
            // throws.
            insetsMap.putDouble("top", (insets.top / displayMetrics!!.density).toDouble())
            insetsMap.putDouble("right", (insets.right / displayMetrics!!.density).toDouble())
            insetsMap.putDouble("bottom", (insets.bottom / displayMetrics!!.density).toDouble())
            insetsMap.putDouble("left", (insets.left / displayMetrics!!.density).toDouble())
            return insetsMap
        }

        // Runs only when SupportConstants.portalId is non-null, building the device URL from the
        // service URL and that id before starting the request.
        @JvmStatic
        fun registerSdkDevice(){
            if(SupportConstants.portalId != null) {
                val zohosdkdeviceregister =
                    SdkDeviceRequest(UrlUtil.getServiceUrl() + "/visitor/v2/" + SupportConstants.portalId + "/sdkdevice", SupportConstants.registerSdkDevice(true))
                zohosdkdeviceregister.start()
            }
        }

        @JvmField
        val shared = AppUtils()

        @JvmStatic
        fun getViewModelScope(viewModel: ViewModel) = viewModel.viewModelScope

        @JvmStatic
        fun checkArgument(errorMessage: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }


        @JvmStatic
        fun validateChatLayout(
            messageModel: NewChatModel,
            layoutDetail: Layout,
            chatLayout: ChatLayout
        ) {
        }

        // Searches the first size elements of a, which must be sorted ascending. A miss returns
        // -(insertion point + 1). For example, with [1,3,5], size 3 and key 4, low ends at 2 and
        // the result is -3.
        @JvmStatic
        fun binarySearchInt(size: Int, key: Int, a: IntArray): Int {
            var low = 0
            var high = size - 1

            while (low <= high) {
                // The unsigned shift halves the sum without a sign flip, even when low + high
                // exceeds Int.MAX_VALUE.
                val mid = (low + high) ushr 1
                val midVal = a[mid]

                if (midVal < key) {
                    low = mid + 1
                } else if (midVal > key) {
                    high = mid - 1
                } else {
                    return mid // key found
                }
            }
            return -(low + 1) // key not found.
        }

        // Works like binarySearchInt on a LongArray, with the same sort precondition and
        // negative-result encoding.
        @JvmStatic
        fun binarySearchLong(a: LongArray, size: Int, key: Long): Int {
            var low = 0
            var high = size - 1

            while (low <= high) {
                val mid = (low + high) ushr 1
                val midVal = a[mid]

                if (midVal < key) {
                    low = mid + 1
                } else if (midVal > key) {
                    high = mid - 1
                } else {
                    return mid // key found
                }
            }
            return -(low + 1) // key not found.
        }

        @JvmStatic
        fun singletonList2(singleElement: Any?): List<Any?> =
            Collections.singletonList(singleElement)

        // Returns a shared empty list for size 0 and a fixed single-element list for size 1.
        // Larger lists are returned as the same instance.
        @JvmStatic
        fun normalizeList(list: List<Any?>): List<Any?> =
            when (list.size) {
                0 -> emptyList()
                1 -> singletonList2(list[0])
                else -> list
            }

        // Maps each primitive class, including void, to its wrapper class. Any other class, or
        // null, is returned unchanged.
        @JvmStatic
        fun boxedType(c: Class<*>?): Class<*>? {
            return when (c) {
                Integer.TYPE -> Integer::class.java
                java.lang.Float.TYPE -> java.lang.Float::class.java
                java.lang.Byte.TYPE -> java.lang.Byte::class.java
                java.lang.Double.TYPE -> java.lang.Double::class.java
                java.lang.Long.TYPE -> java.lang.Long::class.java
                Character.TYPE -> Character::class.java
                java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
                java.lang.Short.TYPE -> java.lang.Short::class.java
                Void.TYPE -> Void::class.java
                else -> c
            }
        }

        @JvmField
        val SRGB_TO_XYZ: Array<FloatArray> = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f)
        )
        @JvmField
        val D65_WHITE_POINT: FloatArray = floatArrayOf(95.047f, 100.0f, 108.883f)

        @JvmField
        val CAT02_FORWARD: Array<FloatArray> = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f)
        )
        @JvmField
        val CAT02_INVERSE: Array<FloatArray> = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f)
        )

        // Applies the sRGB transfer curve and scales the result to 0–100. Channel 0 gives 0, and
        // 255 gives (1.055/1.055)^2.4 × 100 = 100.
        @JvmStatic
        fun srgbChannelToLinearPercent(channel: Int): Float {
            val rawFloatValue = channel.toFloat() / 255.0f
            // Only channels 0–10 fall on the linear segment, since 10/255 ≈ 0.039 is within
            // 0.04045 and 11/255 ≈ 0.043 is not.
            return if (rawFloatValue <= 0.04045f) rawFloatValue / 12.92f * 100.0f
            else ((rawFloatValue + 0.055f) / 1.055f).pow(2.4f) * 100.0f
        }

        // Returns -1 for an empty list.
        @JvmStatic
        fun lastIndex(list: List<*>): Int {
            return list.size - 1
        }

        @JvmStatic
        fun getMonthOf(calendar: Calendar): Month = Month.MonthLookup.fromNumber(calendar.get(Calendar.MONTH))

        @JvmStatic
        fun getYear(calendar: Calendar): Int = calendar.get(Calendar.YEAR)

        @JvmStatic
        fun checkNonNegative(index: Int) {
            if (index < 0) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun requireNotNull(value: Any?, lazyMessage: String?) {
            if (value == null) {
                throw NullPointerException(lazyMessage)
            }
        }

        @JvmStatic
        fun failureOf(exception: Throwable): Result.Failure =
            Result.Failure(exception)


        @JvmStatic
        fun throwIndexOverflow(): Nothing {

            throw ArithmeticException("Index overflow has happened.")

        }

        @JvmStatic
        suspend fun resumeInEventLoop() {
            yield()
        }

        // The month is the raw, zero-based Calendar.MONTH value.
        @JvmStatic
        fun toYearMonth(calendar: Calendar): YearMonth = YearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH))

        // Rethrows the exception held by a Result.Failure. Any other value, including null, passes
        // silently.
        @JvmStatic
        fun throwIfFailed(value: Any?) {
            if (value is Result.Failure) throw value.exception
        }

        // XORs every byte the cursor walks over with the key, repeating the key as needed.
        @JvmStatic
        fun xorWithKey(cursor: Buffer.UnsafeCursor, key: ByteArray) {

            // keyIndex is not reset between segments, so the key pattern runs on across segment
            // boundaries.
            val keySize = key.size

            var keyIndex = 0

            var nextOffset = -1L



            while (true) {

                val segment = cursor.data

                var i = cursor.start

                val limit = cursor.end



                if (segment != null) {

                    while (i < limit) {

                        // Wraps the index before use. With a 3-byte key over 5 bytes, the key
                        // indices used are 0,1,2,0,1.
                        keyIndex %= keySize



                        segment[i] = segment[i] xor key[keyIndex]



                        i++

                        keyIndex++

                    }

                }



                if (cursor.offset == cursor.buffer!!.size) {

                    throw IllegalStateException("no more bytes")

                }



                nextOffset = cursor.offset

                val nextSize = (cursor.end - cursor.start).toLong()

                // Moves past the segment just processed, using its current start-to-end length.
                nextOffset = cursor.seek(if (nextOffset == -1L) 0L else nextOffset + nextSize).toLong()

                // seek returns -1 once it passes the end of the buffer, which ends the walk.
                if (nextOffset == -1L) {

                    break

                }



            }

        }

        // Compares only year, month and day-of-month, each read in its own calendar's time zone,
        // so time of day is ignored.
        @JvmStatic
        fun isSameDay(calendar: Calendar, other: Calendar): Boolean =
            calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == other.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) == other.get(Calendar.DAY_OF_MONTH)

        @JvmStatic
        fun getDayOfMonth(calendar: Calendar): Int = calendar.get(Calendar.DAY_OF_MONTH)

        // Builds a new Calendar rather than changing the argument. The date comes from the input
        // through getMonthOf, while hour, minute and second keep the current time from
        // getInstance.
        @JvmStatic
        fun plusDays(calendar: Calendar, value: Int, locale: Locale): Calendar {
            val intrinsicMonth: Calendar = Calendar.getInstance(locale)
            intrinsicMonth.set(getYear(calendar), getMonthOf(calendar).number, getDayOfMonth(calendar))
            // add carries overflow into the month and year, and a negative value moves backwards.
            intrinsicMonth.add(Calendar.DATE, value)
            return intrinsicMonth
        }

        // ((50 + 16) / 116)^3 × 100 ≈ 18.42, the CIE luminance Y for lightness L* = 50.
        @JvmStatic
        fun midGrayLuminance(): Float = ((50.0f + 16.0) / 116.0).pow(3).toFloat() * 100.0f

        // Returns 2 for even values, including 0 and negative evens, and 1 for odd values such as
        // -3, since -3 % 2 is -1.
        @JvmStatic
        fun parityFactor(value: Int): Int =
            if (value % 2 == 0) 2 else 1

        @JvmStatic
        fun asDispatcher(executor: Executor): CoroutineDispatcher {
            return executor.asCoroutineDispatcher()
        }
    }

    /**
     * Returns a new ReactScrollViewManager on each call.
     */
    override fun get(): Any = ReactScrollViewManager()

    override fun then(result: Bundle?): Task<Bundle?> {
        // Each branch returns an already completed Task. A bundle carrying the "google.messenger"
        // key becomes a null result, and any other bundle, or null, is passed through.
        val bundle = result as Bundle?

        return if (bundle != null && bundle.containsKey("google.messenger")) {
            Tasks.forResult(null as Bundle?)
        }
        else {
            Tasks.forResult(bundle)
        }
    }

    /**
     * Delegates to the chat SDK's business-hours check for the given context.
     */
    override fun isChatAllowedInBusinessHours(context: Context): Boolean {
        return ChatUtil.getInstance().isChatAvailableByBusinessHours(context)
    }

    override fun startChat(activity: Activity) {
        ZDPortalChat.show(activity)
    }
}
