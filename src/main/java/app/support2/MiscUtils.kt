package app.support2

import android.os.Bundle
import android.util.Log

import androidx.paging.TerminalSeparatorType

import com.facebook.cache.common.CacheEventListener
import com.facebook.react.uimanager.ReactPreconditions
import com.facebook.react.views.image.ReactImageManager

import encoding.ByteSequence

import events.EventHandler

import hex.HexDigits

import java.io.IOException

import javax.inject.Provider

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

import net.time4j.format.NumberSystem

import org.json.JSONObject

import pagination.PagedItems
import pagination.SeparatedFlow
import pagination.SeparatorInserter

import platform.PlatformSupport

import session.SessionHandler

import tasks.Task
import tasks.TaskContinuation

open class MiscUtils : CacheEventListener, TaskContinuation, EventHandler, Provider<ReactImageManager>, SessionHandler {
    companion object {
        val defaultInstance = MiscUtils()
        val fallbackInstance = MiscUtils()
        var sharedInstance: MiscUtils? = null

        // Wraps the page event flow so that separators produced by the generator are inserted between items.
        fun <T : R, R : Any> PagedItems<T>.insertSeparators(
            generator: suspend (T?, T?) -> R?,
        ): PagedItems<R> {
            // With FULLY_COMPLETE, the paging library adds header and footer separators only once
            // both ends of the data are fully loaded.
            val terminalType = TerminalSeparatorType.FULLY_COMPLETE
            val separatorInserter = SeparatorInserter(terminalType) { before: T?, after: T? ->
                generator(before, after)
            }
            val separatedFlow = SeparatedFlow(flow, separatorInserter)
            // The receiver is passed through unchanged; only the flow is wrapped.
            return PagedItems(separatedFlow, receiver)
        }

        fun Throwable.reportSuppressed(exception: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when asked to suppress
            // itself, so self-suppression is skipped.
            if (this !== exception) {
                PlatformSupport.instance.addSuppressed(this, exception)
            }
        }

        fun rangeEquals(
                segmentPos: Int, offset: Int, byteCount: Int, a: ByteArray, b: ByteArray,
        ): Boolean {
            // There is no bounds check here. The caller must ensure segmentPos + byteCount <=
            // a.size and offset + byteCount <= b.size. A byteCount of 0 always returns true.
            for (i in 0 until byteCount) {
                if (a[i + segmentPos] != b[i + offset]) {
                    return false
                }
            }
            return true
        }

        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // `or` binds tighter than `<`, so the sign bit of (offset | byteCount) is set when
            // either value is negative. Testing size - offset rather than offset + byteCount
            // avoids Long overflow.
            if (offset or byteCount < 0
                    || offset > size
                    || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException(
                        "size=" + size + " offset=" + offset + " byteCount=" + byteCount)
            }
        }

        fun <T : Comparable<T>> compareNullable(v1: T?, v2: T?): Int {
            // The identity check also covers both values being null, so two nulls compare equal
            // and one null sorts first.
            if (v1 === v2) return 0
            if (v1 == null) return -1
            if (v2 == null) return 1

            // otherwise v1 != null && v2 != null
            return v1.compareTo(v2)
        }

        fun <T : Any> KClass<T>.getJavaObjectType(): Class<T> {
            val result = (this as ClassBasedDeclarationContainer).jClass
            // Primitive classes are mapped to their boxed types, so Int::class gives
            // java.lang.Integer rather than int.
            return if (!result.isPrimitive) result as Class<T>
            else
                when (result.name) {
                    "boolean" -> java.lang.Boolean::class.java
                    "char" -> java.lang.Character::class.java
                    "byte" -> java.lang.Byte::class.java
                    "short" -> java.lang.Short::class.java
                    "int" -> java.lang.Integer::class.java
                    "float" -> java.lang.Float::class.java
                    "long" -> java.lang.Long::class.java
                    "double" -> java.lang.Double::class.java
                    "void" -> java.lang.Void::class.java
                    else -> result
                } as Class<T>
        }

        fun <T : Any> KClass<T>.getJavaClass(): Class<T> =
                (this as ClassBasedDeclarationContainer).jClass as Class<T>

        /**
         * Packs v1 into the high 32 bits and v2 into the low 32 bits. For example, 1f (0x3F800000)
         * and 2f (0x40000000) give 0x3F80000040000000.
         */
        fun floatPairToLong(v1: Float, v2: Float): Long {
            val bits1 = v1.toRawBits().toLong()
            val bits2 = v2.toRawBits().toLong()
            // Refer to the Float.floatToRawIntBits() documentation:
            // s(sign) | eeeeeeee(exponent) | fffffffffffffffffffffff(mantissa)
            return (bits1 shl 32) or (bits2 and 0xFFFFFFFFL)
        }

        fun Byte.toHexByte(): String {
            val result = CharArray(2)
            val digits = HexDigits.CHARS
            // The byte is sign-extended before the shift, but the 0xf mask keeps only the high
            // nibble. For example, 0xAB gives digit indices 10 and 11.
            result[0] = digits[this.toInt() shr 4 and 0xf]
            result[1] = digits[this.toInt() and 0xf]
            return String(result)
        }

        fun formatNumber(value: NumberSystem, zero: Char, number: Int): String {
            if (value.isDecimal()) {
                val delta = zero.toInt() - '0'.toInt()
                val str = number.toString()
                if (delta == 0) return str
                return str.toCharArray()
                        .map { it.toInt() + delta }
                        .map { it.toChar() }
                        .joinToString("")
            } else {
                // Non-decimal systems format through the number system's own numeral conversion.
                return value.toNumeral(number)
            }
        }

        fun escapeBytes(bytes: ByteSequence): String {
            var result = StringBuilder(bytes.size())
            for (i in 0 until bytes.size()) {
                // Named escapes are matched first. Anything left outside 0x20..0x7e falls to a
                // three-digit octal escape.
                when (val b: Int = bytes.byteAt(i).toInt()) {
                    0x07 -> result.append("\\a")
                    0x08 -> result.append("\\b")
                    0x09 -> result.append("\\t")
                    0x0A -> result.append("\\n")
                    0x0b -> result.append("\\v")
                    0x0C -> result.append("\\f")
                    0x0D -> result.append("\\r")
                    0x22 -> result.append("\\\"")
                    0x27 -> result.append("\\\'")
                    0x5C -> result.append("\\\\")
                    else ->
                        // Only ASCII characters between 0x20 (space) and 0x7e (tilde) are
                        // printable.  Other byte values must be escaped.
                        if (b >= 0x20 && b <= 0x7e) {
                            result.append(b.toChar())
                        } else {
                            result.append('\\')
                            // Sign extension does not matter here because each digit is masked. A
                            // byte of 0xFF (b = -1) gives "\377".
                            result.append(('0'.toInt() + ((b ushr 6) and 3)).toChar())
                            result.append(('0'.toInt() + ((b ushr 3) and 7)).toChar())
                            result.append(('0'.toInt() + (b and 7)).toChar())
                        }
                }
            }
            return result.toString()
        }

        /**
         * Ensures that `index` specifies a valid *element* in an array, list or string of
         * size `size`. An element index may range from zero, inclusive, to `size`,
         * exclusive.
         *
         * @param index a user-supplied index identifying an element of an array, list or string
         * @param size the size of that array, list or string
         * @throws IndexOutOfBoundsException if `index` is negative or is not less than `size`
         * @throws IllegalArgumentException if `size` is negative
         */
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) return

            // A negative index is reported before a negative size is checked. A negative size
            // throws IllegalArgumentException from inside the `when`.
            val desc = when {
                index < 0 -> ReactPreconditions.format("%s (%s) must not be negative", "index", index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> ReactPreconditions.format("%s (%s) must be less than size (%s)", "index", index, size)
            }
            throw IndexOutOfBoundsException(desc)
        }

        /**
         * Ensures that `index` specifies a valid *position* in an array, list or string of
         * size `size`. A position index may range from zero to `size`, inclusive.
         *
         * @param index a user-supplied index identifying a position in an array, list or string
         * @param size the size of that array, list or string
         * @throws IndexOutOfBoundsException if `index` is negative or greater than `size`
         * @throws IllegalArgumentException if `size` is negative
         */
        fun checkPositionIndex(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(outOfBoundsMessage(index, size, "index"))
            }
        }

        /**
         * Ensures that `[start, end]` specify valid *positions* in an array, list or string
         * of size `size`, and are in order. A position index may range from zero to `size`,
         * inclusive.
         *
         * @param start a user-supplied index identifying a starting position in an array, list or string
         * @param end a user-supplied index identifying a ending position in an array, list or string
         * @param size the size of that array, list or string
         * @throws IndexOutOfBoundsException if either index is negative or is greater than `size`, or if
         * `end` is less than `start`
         * @throws IllegalArgumentException if `size` is negative
         */
        fun checkBoundsIndex(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                throw IndexOutOfBoundsException(
                        if (start < 0 || start > size) {
                            outOfBoundsMessage(start, size, "start index")
                        } else if (end < 0 || end > size) {
                            outOfBoundsMessage(end, size, "end index")
                        } else {
                            ReactPreconditions.format("end index (%s) must not be less than start index (%s)", end, start)
                        }
                )
            }
        }

        /**
         * Call this only for an index already known to be out of range. The final branch assumes
         * index > size.
         */
        fun outOfBoundsMessage(index: Int, size: Int, desc: String): String {
            return when {
                index < 0 -> ReactPreconditions.format("%s (%s) must not be negative", desc, index)
                size < 0 -> throw IllegalArgumentException("negative size: $size")
                else -> // index > size
                    ReactPreconditions.format("%s (%s) must not be greater than size (%s)", desc, index, size)
            }
        }
    }

    override fun get(): ReactImageManager {
        // A new manager is created on every call.
        return ReactImageManager()
    }

    override fun then(task: Task): Bundle? {
        if (task.isSuccessful()) {
            // A successful task's result must be a Bundle or null, otherwise the cast throws.
            return task.getResult() as Bundle?
        }
        if (Log.isLoggable("Rpc", Log.DEBUG)) {
            Log.d("Rpc", "Error making request: " + task.getException())
        }
        // Every failure becomes an IOException carrying the task's exception as its cause. Debug
        // logging depends only on the "Rpc" tag's level.
        throw IOException("SERVICE_NOT_AVAILABLE", task.getException())
    }
}
