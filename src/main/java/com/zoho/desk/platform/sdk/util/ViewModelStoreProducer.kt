package com.zoho.desk.platform.sdk.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Resolves the [ViewModelStore] of the owner returned by [ownerProducer].
 */
internal class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {
    /**
     * The owner is resolved on every call, never cached, so the current owner's store is used.
     */
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
