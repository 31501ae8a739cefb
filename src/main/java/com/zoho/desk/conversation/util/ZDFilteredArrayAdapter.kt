/*
 * Backs a searchable list of strings in which tapping a row calls the assigned dialog listener
 * with the assigned dialog and that row's position. The filter copies the list the first time it
 * is asked for, keeps the entries that start with the query regardless of case, and writes the
 * matches back with the ArrayAdapter clear and add calls. The superclass holds this same list as
 * items, so those calls rewrite items. Counts, items and row positions therefore follow the
 * current filtered view, while the copy keeps the full set.
 */
package com.zoho.desk.conversation.util

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.gc.gc_base.ZDThemeUtil
import java.util.ArrayList
import java.util.Locale

class ZDFilteredArrayAdapter(context: Context, val items: ArrayList<String>, private val emptyView: TextView) : ArrayAdapter<String>(context, 0,
    items) {

    private var filter: AppFilter<String>? = null
    /**
     * Must be set before any row is tapped, because ItemClickListener dereferences it with !!.
     */
    var itemClickListener: DialogInterface.OnClickListener? = null
    var dialog: AlertDialog? = null

    override fun getCount(): Int {
        return items.size
    }

    override fun getFilter(): Filter {
        // The filter is created once and reused, so its copy of items is fixed at the first call;
        // later changes to items made outside the filter never reach it.
        if (filter == null) {
            filter = AppFilter(items)
        }
        return filter as AppFilter
    }

    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Equal strings share an id because the id is the string's hash code.
        return items[position].hashCode().toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.zd_chat_time_zone_item, parent, false)
        }

        val tv = view!!.findViewById<TextView>(R.id.time_zone_text)
        tv.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        tv.text = items[position]
        view.tag = items[position]
        // Each bind attaches a fresh listener holding this row's position in the current, possibly
        // filtered, list.
        view.setOnClickListener(ItemClickListener(this, position))
        return view
    }

    private inner class AppFilter<T>(sourceObjects: ArrayList<T>) : Filter() {

        private val originalItems: ArrayList<T>

        init {
            originalItems = ArrayList()
            synchronized(this) {
                originalItems.addAll(sourceObjects)
            }
        }

        override fun performFiltering(chars: CharSequence): Filter.FilterResults {
            // Filter runs this off the main thread; matching lowercases both sides in the default
            // locale, so the query "AP" keeps "Apple" and "apricot" but not "grape".
            val filterSeq = chars.toString().lowercase(Locale.getDefault())
            val result = Filter.FilterResults()
            if (filterSeq.isNotEmpty()) {
                val filter = ArrayList<T>()

                originalItems.toList().forEach {
                    val filterableString = it.toString().lowercase(Locale.getDefault())
                    if (filterableString.startsWith(filterSeq)) {
                        filter.add(it)
                    }
                }
                result.count = filter.size
                result.values = filter
            } else {
                // An empty query returns the whole copy, which restores the full list.
                synchronized(this) {
                    result.values = originalItems
                    result.count = originalItems.size
                }
            }
            return result
        }

        override fun publishResults(
            constraint: CharSequence,
            results: Filter.FilterResults
        ) {
            @Suppress("UNCHECKED_CAST")
            val filtered = results.values as ArrayList<T>
            notifyDataSetChanged()
            // The empty view shows only when nothing matched.
            emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
            // clear and add act on items itself, replacing its contents with the matches.
            clear()
            for (i in 0 until filtered.size) {
                add(filtered[i] as String)
            }
            notifyDataSetChanged()
        }
    }
}
