package com.zoho.desk.platform.sdk.ui.classic.autocomplete

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findPatternItem

/** Shows a text input's data: (view data, the row's id, the item). */
interface AutocompleteHandler {
    fun handle(data: ZPlatformViewData, text: String, item: ZPlatformUIProto.ZPItem)
}

/**
 * A text input that offers the binder's suggestions (getZPlatformSuggestionData) while typing; a
 * picked suggestion is handed on as the item's tap action with its record. When its view data
 * carries a list binder, that binder takes the text (changes and submits), its rows are the
 * suggestions (drawn as the item's row patterns), and it is handed the picked one too.
 */
@SuppressLint("ViewConstructor")
class SuggestionEditText(
    context: Context,
    val item: ZPlatformUIProto.ZPItem,
    private val navigationHandler: ZPlatformOnNavigationHandler,
    private val componentListener: ZPlatformComponentListener
) : AppCompatAutoCompleteTextView(context), AutocompleteHandler {

    private var recordId: String = ""
    private var suggestions: List<ZPlatformContentPatternData> = emptyList()
    private var listBridge: ZPlatformListDataBridge? = null

    private fun inputBridge() = listBridge as? ZPlatformInputActionBridge ?: componentListener.zPlatformInputActionBridge

    init {
        threshold = 1
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!hasFocus()) return
                inputBridge()?.onTextChange(recordId, item.key, s?.toString())
                if (listBridge == null) {
                    showSuggestions(componentListener.zPlatformUtilityBridge?.getZPlatformSuggestionData(s) ?: emptyList())
                }
            }
        })
        setOnItemClickListener { _, _, position, _ ->
            // position is in the list shown, which the dropdown's text filter may have narrowed
            val picked = (adapter.getItem(position) as? Suggestion)?.let { suggestions.getOrNull(it.index) } ?: return@setOnItemClickListener
            item.actionsList.firstOrNull { it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.tap }?.let { action ->
                componentListener.onNestedRecyclerViewItemClick?.invoke(action, picked)
                (listBridge as? ZPlatformActionBridge)?.doPerform(action.actionKey, picked)
            }
        }
    }

    /** The keyboard's action key submits the text for the row. */
    fun setTextInputAction(recordId: String) {
        this.recordId = recordId
        setOnEditorActionListener { view, _, _ ->
            inputBridge()?.onTextSubmit(this.recordId, item.key, view.text?.toString())
            false
        }
    }

    fun bindSuggestionData(data: ZPlatformViewData?, recordId: String, item: ZPlatformUIProto.ZPItem) {
        this.recordId = recordId
        data?.let { handle(it, recordId, item) }
    }

    override fun handle(data: ZPlatformViewData, text: String, item: ZPlatformUIProto.ZPItem) {
        data.dataValue?.let { value ->
            if (this.text?.toString() != value.data) setText(value.data, false)
            value.placeHolderData?.let { hint = it }
        }
        data.listDataBridge?.takeIf { it !== listBridge }?.let { bridge ->
            listBridge = bridge
            bridge.initialize(null, {}, {}, SuggestionListHandler(this, bridge), navigationHandler)
        }
    }

    /** A dropdown entry: shown and filtered by its text, and naming its row. */
    private class Suggestion(val index: Int, val text: String) {
        override fun toString() = text
    }

    /** The rows as the dropdown's texts: each row's first text, as its binder fills its pattern. */
    fun showSuggestions(rows: List<ZPlatformContentPatternData>) {
        suggestions = rows
        val texts = rows.map { row ->
            val pattern = item.findPatternItem(componentListener.zPlatformUIData, row.patternKey)
            val viewData = pattern?.collectViewData(componentListener.zPlatformUIData)
            viewData?.let { listBridge?.bindListItem(row, it) }?.firstNotNullOfOrNull { it.dataValue?.data }
                ?: row.data?.toString() ?: row.uniqueId
        }
        setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, texts.mapIndexed(::Suggestion)))
        if (rows.isNotEmpty() && hasFocus()) showDropDown()
    }
}
