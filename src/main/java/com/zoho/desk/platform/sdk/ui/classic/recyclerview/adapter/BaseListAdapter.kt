package com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of records (T) with an optional header (H), which asks its listener for the next page
 * when a row within loadMoreThreshold of the end is shown and more data is expected.
 */
abstract class BaseListAdapter<H, T, F>(
    var loadMoreListener: LoadMoreListener?,
    val loadMoreThreshold: Int
) : RecyclerView.Adapter<BaseViewHolder<T>>() {

    interface LoadMoreListener {
        fun onLoadMore(page: Int, lastData: Any?)
    }

    var items: ArrayList<T> = ArrayList()
    var headerData: H? = null
        protected set
    val hasHeader: Boolean get() = headerData != null

    /** More pages may follow (the binder turns it off with enableLoadMore(false)). */
    var hasMoreData = true
    var isLoadingMore = false
        private set
    private var page = 1

    override fun getItemCount() = items.size + if (hasHeader) 1 else 0

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) {
        if (hasHeader && position == 0) {
            onBindHeader(holder)
            return
        }
        holder.onBind(items[position - if (hasHeader) 1 else 0])
        val listener = loadMoreListener ?: return
        if (hasMoreData && !isLoadingMore && position >= itemCount - 1 - loadMoreThreshold) {
            setLoading(true)
            val lastData = items.lastOrNull()
            holder.itemView.post { listener.onLoadMore(++page, lastData) }
        }
    }

    /** Binds the header row; lists with a header override it. */
    open fun onBindHeader(holder: BaseViewHolder<T>) {}

    fun setLoading(loading: Boolean) {
        isLoadingMore = loading
    }

    open fun setItems(newItems: List<T>) {
        items = ArrayList(newItems)
        page = 1
        setLoading(false)
        notifyDataSetChanged()
    }

    fun insertItems(newItems: List<T>, index: Int = items.size) {
        val at = index.coerceIn(0, items.size)
        items.addAll(at, newItems)
        setLoading(false)
        notifyItemRangeInserted(at + if (hasHeader) 1 else 0, newItems.size)
    }

    fun updateItem(item: T, index: Int) {
        if (index !in items.indices) return
        items[index] = item
        notifyItemChanged(index + if (hasHeader) 1 else 0)
    }

    fun removeItem(item: T) {
        val index = indexOfItem(item)
        if (index < 0) return
        items.removeAt(index)
        notifyItemRemoved(index + if (hasHeader) 1 else 0)
    }

    /** Where the record is in the list; -1 when it is not. */
    open fun indexOfItem(item: T) = items.indexOf(item)

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /** An empty view for rows a subclass draws itself. */
    protected fun emptyHolder(view: View) = object : BaseViewHolder<T>(view) {
        override fun onBind(data: T) {}
    }
}
