@file:JvmName("LiveDataUtil")

package com.zoho.desk.platform.sdk.util

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.data.LazyDataHolder
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlin.reflect.KClass

/**
 * Subscribes to an [Observable] on the main thread and delivers only non-null items
 * to [onNonNullData]. The subscription is added to [disposable].
 */
internal fun <T : Any> Observable<T?>.subscribeNonNull(
    disposable: CompositeDisposable,
    onNonNullData: (T) -> Unit,
) {
    // Delivery is switched to the Android main thread, so onNonNullData may touch views; clearing
    // or disposing the composite cancels this subscription.
    disposable.add(
        observeOn(AndroidSchedulers.mainThread()).subscribe { data: T? ->
            deliverNonNull(onNonNullData, data)
        }
    )
}

/**
 * Resolves a [ViewModel] of [viewModelClass] from the store supplied by [storeProducer],
 * using [ZPlatformViewModelFactory] when no [factoryProducer] is given.
 */
internal fun <VM : ViewModel> Fragment.fragmentViewModel(
    viewModelClass: KClass<VM>,
    storeProducer: () -> ViewModelStore,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null,
): VM {
    // A caller-supplied factory takes precedence. The provider reuses an existing instance in the
    // store, so the factory only matters the first time.
    val factory = factoryProducer?.invoke() ?: ZPlatformViewModelFactory()
    return ViewModelProvider(storeProducer(), factory)[viewModelClass.java]
}

/**
 * Observes a [LiveData] and forwards only non-null values to [onNonNullData],
 * clearing the value afterwards via [deliverAndClear].
 */
internal fun <T : Any> LiveData<T?>.observeNonNull(
    lifecycleOwner: LifecycleOwner,
    onNonNullData: (T) -> Unit,
) {
    // Each value is cleared after delivery, so a later or re-attached observer does not receive
    // the same value again.
    observe(
        lifecycleOwner,
        Observer<T?> { data ->
            deliverAndClear(onNonNullData, this@observeNonNull, data)
        },
    )
}

/**
 * Delivers [dispatchValue] to [onNonNullData] when it is non-null, then resets the
 * backing [liveData] to null if it is a [MutableLiveData].
 */
internal fun <T : Any> deliverAndClear(
    onNonNullData: (T) -> Unit,
    liveData: LiveData<T?>,
    dispatchValue: T?,
) {
    // Clearing sets the value to null, which calls observers again; this null check makes that
    // second call a no-op.
    if (dispatchValue != null) {
        onNonNullData(dispatchValue)
        // Only a MutableLiveData can be cleared; a read-only LiveData keeps its value. If
        // onNonNullData throws, the value is not cleared.
        @Suppress("UNCHECKED_CAST")
        (liveData as? MutableLiveData<T?>)?.value = null
    }
}

/**
 * Delivers [value] to [onNonNullData] when it is non-null.
 */
internal fun <T : Any> deliverNonNull(
    onNonNullData: (T) -> Unit,
    value: T?,
) {
    if (value != null) onNonNullData(value)
}

/**
 * Resolves the [LazyDataHolder] for [instanceIdentifier] and runs [block] with it
 * only when the identifier is non-null.
 */
internal fun withStoredData(
    instanceIdentifier: String?,
    block: (LazyDataHolder) -> Unit,
) {
    // A null identifier skips block without querying the registry.
    instanceIdentifier?.let { block(AppDataRegistry.getInstance().appDataFor(it)) }
}

/**
 * Applies the current [AppDataRegistry.locale] to each supplied non-null view using
 * [ClassicAnimationResolver.setLocale]. No-op when no locale has been set.
 */
internal fun applyLocale(vararg views: View?) {
    // The locale is read once, so every view in this call gets the same one; null views are
    // skipped.
    val locale = AppDataRegistry.getInstance().locale ?: return
    views.forEach { view ->
        if (view != null) {
            ClassicAnimationResolver.setLocale(view, locale)
        }
    }
}
