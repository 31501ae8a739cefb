/*
 * Small View, Fragment, number and keyboard extensions shared by the UI layer.
 */
package com.zoho.desk.platform.sdk.ui.util

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentManager
import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.image.CornerRadiusDrawable
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun runOnMainCoroutineScope(block: suspend CoroutineScope.() -> Unit) {
    // Each call builds a new main-dispatcher scope and discards the Job, so the launched block
    // cannot be cancelled from here.
    CoroutineScope(Dispatchers.Main).launch(block = block)
}

internal fun FragmentManager.getUiFragments() = fragments.mapNotNull { it as? ZPlatformBaseFragment }

internal fun FragmentManager.findTopFragment() = if (backStackEntryCount > 0) {
    // Looks up the top back-stack entry's name as a fragment tag; returns null if no fragment has
    // that tag or it is not a ZPlatformBaseFragment.
    findFragmentByTag(getBackStackEntryAt(backStackEntryCount - 1).name) as? ZPlatformBaseFragment
} else {
    null
}

// Converts a dp value to pixels.
internal fun Float.toPixels(context: Context) = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics)

/**
 * Reads the nested bundle stored under "Z_PLATFORM_VIEW_STATE" in the saved state; null if no
 * state supplier exists or nothing was saved.
 */
internal fun ZPlatformComponentListener.getSavedViewState() = getSavedInstanceState?.invoke()
    ?.getBundle("Z_PLATFORM_VIEW_STATE")

internal fun <T: View?> T?.hideIf(condition: () -> Boolean) = apply {
    if (this != null && condition())
        visibility = View.GONE
}

/**
 * Null stays null and 0 becomes null; every other value is returned unchanged.
 */
internal fun Int?.nonZeroOrNull() =  if (this != null && this == 0) null else this

internal fun Float.nonZeroOrNull() = if (this == 0f) null else this

internal fun Int?.positiveOrNull() = if (this == null || this <= 0) null else this

internal fun Float.positiveOrNull() = if (this > 0) this else null

/**
 * Null becomes the Int literal 0 cast to T, so the cast succeeds only when T accepts an Int;
 * otherwise a ClassCastException is thrown.
 */
public inline fun <reified T: Number?> T.numberOrZero(): T & Any = (this ?: kotlin.run {
    try { 0 as T } catch (e: ClassCastException) {
        throw ClassCastException("This object type is not a Number")
    }
})!!

internal fun View.findAppBarLayout() = findViewById<AppBarLayout?>(R.id.z_platform_appbar_layout)

/**
 * Creates a new drawable when the receiver is null, then applies block to it.
 */
internal fun CornerRadiusDrawable?.withCornerRadius(block: CornerRadiusDrawable.() -> Unit) =
    (this ?: CornerRadiusDrawable()).apply { block() }

// The returned value is always a Float, whatever T is.
internal fun <T: Number> T.numberToPixels(context: Context) =
    this.toFloat().toPixels(context) as T

/**
 * The dp value is truncated before conversion and the pixels truncated after; 1.5f at density 2
 * gives 1 dp, then 2.0f, then 2.
 */
internal fun Float.toPixelsInt(context: Context) = this.toInt().numberToPixels(context).toInt()

internal fun String?.nonEmptyOrNull() = if (this == null || this.isEmpty()) null else this

internal fun View.hideKeyboard(withClearFocus: Boolean = true) : Boolean {
    if(withClearFocus) clearFocus()
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Returns whether the input method manager reports that it hid the keyboard for this view's
    // window.
    return inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
}

internal fun View.showKeyboard() {
    requestFocus()
    with(context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager) {
        showSoftInput(this@showKeyboard, 0)
    }
}

internal fun Boolean?.booleanOrFalse() = this ?: false

internal fun <T> Iterable<T>.anyMatch(predicate: (T) -> Boolean) : Boolean {
    // Returns at the first match without visiting the remaining elements.
    forEach { if(predicate(it)) return true }
    return false
}

/** The top bar's Toolbar while the screen draws it natively; hidden (and null) when isNotNative says so. */
internal fun android.view.View?.toolbarOrNull(isNotNative: () -> Boolean): androidx.appcompat.widget.Toolbar? {
    val toolbar = this as? androidx.appcompat.widget.Toolbar ?: return null
    if (isNotNative()) {
        toolbar.visibility = View.GONE
        return null
    }
    return toolbar
}
