package util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ByteArrays {
    /**
     * Null-safe content comparison: two nulls are equal, exactly one null is not, otherwise the
     * lengths and every byte must match.
     */
    public static boolean arraysEqual(byte[] a, byte[] b) {

        // byte[] b is considered equal if
        // It is physically equivalent to a
        if (a == b) {
            return true;
        }

        // One (or both) of them is null
        if ((a == null) || (b == null)) {
            return false;
        }

        // Differing lengths
        if (a.length != b.length) {
            return false;
        }

        // If all else fails, do the compare
        for (int i = 0; i != a.length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Same rules as arraysEqual, applied to int elements.
     */
    public static boolean intArraysEqual(int[] a, int[] b) {

        // int[] b is considered equal if
        // It is physically equivalent to a
        if (a == b) {
            return true;
        }

        // One (or both) of them is null
        if ((a == null) || (b == null)) {
            return false;
        }

        // Differing lengths
        if (a.length != b.length) {
            return false;
        }

        // If all else fails, do the compare
        for (int i = 0; i != a.length; ++i) {
            if (a[i] != b[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null for null input; otherwise a new array, so later writes to either array do not
     * show in the other.
     */
    public static byte[] copyOf(byte[] bs) {
        if (bs == null) {
            return null;
        }
        byte[] result = new byte[bs.length];
        System.arraycopy(bs, 0, result, 0, bs.length);
        return result;
    }

    public static int hashOf(byte[] bs) {
        if (bs == null) {
            return 0;
        }
        // Seeds with length + 1 and folds the bytes from last to first; e.g. {1} gives (2 * 257) ^
        // 1 = 515. Bytes are sign-extended before the XOR.
        int hash, i = bs.length;
        hash = i + 1;
        while (--i >= 0) {
            hash *= 257;
            hash ^= bs[i];
        }
        return hash;
    }

    /**
     * Walks the array in index order; next throws once every element has been returned, and
     * removal is never supported.
     */
    public static final class ArrayIterator<T> implements Iterator<T>
    {
        public int i = 0;
        public final T[] array;

        public ArrayIterator(T[] array)
        {
            this.array = array;
        }

        @Override
        public final boolean hasNext()
        {
            return i < array.length;
        }

        @Override
        public final T next()
        {
            if (i == array.length) {
                throw new NoSuchElementException("Out of elements: " + i);
            }
            return array[i++];
        }

        @Override
        public final void remove()
        {
            throw new UnsupportedOperationException("Cannot remove element from an Array.");
        }
    }
}
