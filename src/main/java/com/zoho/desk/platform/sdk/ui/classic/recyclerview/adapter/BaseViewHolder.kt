package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of a platform list, bound to one record. */
abstract class BaseViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun onBind(data: T)
}
