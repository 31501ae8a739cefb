/*
 * When an option row is tapped, passes its text and the row's context to
 * ItemTextHandler.onTextSelected.
 */
package options

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import util.ItemTextHandler

/**
 * Hands an option's text on when it is tapped.
 */
class OptionTextClickListener(private val holder: RecyclerView.ViewHolder, private val data: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        // Throws ClassCastException unless the holder is an OptionViewHolder; data must likewise
        // be a String.
        val itemHolder: RecyclerView.ViewHolder = holder as OptionsView.OptionsAdapter.OptionViewHolder
        ItemTextHandler.onTextSelected(
            itemHolder.itemView.context,
            data as String
        )
    }
}
