package chat.widget

import android.graphics.PorterDuff
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.util.DeviceUtils
import app.chat.util.StringUtils
import app.chat.util.ThemeColors
import chat.sync.UiUtils
import com.zoho.livechat.android.ui.customviews.FlowLayout

/**
 * Opens the dropdown card's selection dialog, with [text] selected.
 */
class DropdownDialogClickListener(private val holder: RecyclerView.ViewHolder, private val text: String?) : View.OnClickListener {

    override fun onClick(v: View) {
        (holder as DropdownCardViewHolder).let {
            val selectedLables: ArrayList<String> = it.selectedLabels
            // Cleared on every open so only the current text, if any, starts out selected.
            selectedLables.clear()
            val alertBuilder = DeviceUtils.createDialogBuilder(v.context)
            // Requires the view's context to be an AppCompatActivity, else the cast
            // throws.
            val inflater = (v.context as AppCompatActivity).layoutInflater
            val view = inflater.inflate(com.zoho.livechat.android.R.layout.siq_dialog_dropdown, null)
            alertBuilder.setView(view)
            val dividerView = view.findViewById<View>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_separatorview)
            val flowLayout = view.findViewById<FlowLayout>(com.zoho.livechat.android.R.id.siq_dropdown_flowlayout)
            val submitButton = view.findViewById<TextView>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_submit)
            val qSubmitLabel = it.qSubmitLabel
            // Otherwise the submit button keeps the label from the layout.
            if (qSubmitLabel != null && qSubmitLabel.isNotEmpty()) {
                submitButton.text = qSubmitLabel
            }
            submitButton.typeface = UiUtils.mediumTypeface
            submitButton.setTextColor(ThemeColors.resolveColor(submitButton.context, android.R.attr.textColorTertiary))
            val clearButton = view.findViewById<TextView>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_cancel)
            clearButton.typeface = UiUtils.mediumTypeface
            clearButton.setTextColor(ThemeColors.resolveColor(clearButton.context, android.R.attr.textColorTertiary))
            val dp10 = UiUtils.dpToPx(10f)
            val dp12 = UiUtils.dpToPx(12f)
            clearButton.setPadding(dp12, dp10, dp12, dp10)
            submitButton.setPadding(dp12, dp10, dp12, dp10)
            StringUtils.setClickableBackground(clearButton)
            StringUtils.setClickableBackground(submitButton)
            val searchView = view.findViewById<EditText>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_searchview)
            searchView.typeface = UiUtils.regularTypeface
            val submitParent = view.findViewById<RelativeLayout>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_submit_parent)
            // SRC_ATOP paints the color only over the drawable's opaque pixels, so the
            // background keeps its shape.
            submitParent.background.setColorFilter(ThemeColors.resolveColor(submitParent.context, com.zoho.livechat.android.R.attr.siq_dialog_background_color), PorterDuff.Mode.SRC_ATOP)
            val emptyTextView = view.findViewById<TextView>(com.zoho.livechat.android.R.id.siq_dropdown_emptyview_text)
            // Hidden at first; the search watcher below is handed this view.
            emptyTextView.visibility = View.GONE
            val recyclerView = view.findViewById<RecyclerView>(com.zoho.livechat.android.R.id.siq_dialog_dropdown_recyclerview)
            // Created before the listeners are set so the submit and clear listeners get
            // the dialog they close.
            val dialog = alertBuilder.create()
            dialog.window?.setBackgroundDrawableResource(com.zoho.livechat.android.R.drawable.siq_dialog_background)
            // The contains check keeps a label from being added twice.
            if (text != null && text.isNotEmpty() && !selectedLables.contains(text)) {
                selectedLables.add(text)
            }
            val optionsSelector = it.DropdownAdapter(it.items, ChipsRenderer(it, flowLayout, dividerView, submitButton))
            // Kept on the holder as well as set as the list adapter.
            it.adapter = optionsSelector
            recyclerView.adapter = optionsSelector
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = LinearLayoutManager(v.context)
            searchView.addTextChangedListener(SearchTextWatcher(it, emptyTextView))
            submitButton.setOnClickListener(DropDownSubmitClickListener(it, dialog))
            clearButton.setOnClickListener(ClearDialogClickListener(it, dialog))
            dialog.show()
            // Done after show() so the size applies to the shown window; 50dp less than
            // the screen each way, e.g. 1080px width at density 3 gives 1080 - 150 =
            // 930px.
            dialog.window?.setLayout(UiUtils.screenWidth() - UiUtils.dpToPx(50f), UiUtils.screenHeight() - UiUtils.dpToPx(50f))
        }
    }
}
