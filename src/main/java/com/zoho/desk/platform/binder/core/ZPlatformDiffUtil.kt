package com.zoho.desk.platform.binder.core

/**
 * Tells a list which rows stayed when its rows are replaced: positions are in the binder's old and
 * new row lists.
 */
abstract class ZPlatformDiffUtil {
    abstract fun isItemSame(oldItemPosition: Int, newItemPosition: Int): Boolean
    abstract fun isContentSame(oldItemPosition: Int, newItemPosition: Int): Boolean
}
