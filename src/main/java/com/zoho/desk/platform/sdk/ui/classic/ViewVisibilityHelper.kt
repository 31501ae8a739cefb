package com.zoho.desk.platform.sdk.ui.classic

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPReturnType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData

/** An item view's tap action (ViewVisibilityHelper.bindActions). */
internal fun View.bindActions(actions: List<ZPlatformUIProto.ZPAction>) = ViewVisibilityHelper.bindActions(this, actions)

/** Binds the actions, inputs and limits of item views. */
internal object ViewVisibilityHelper {

    /** Tags a view holding a whole pattern with its key, for the updates of that key. */
    fun bindView(view: View, key: String, componentListener: ZPlatformComponentListener?, recordId: String?) {
        view.bindEventListener(key, componentListener, recordId) { data ->
            view.visibility = if (data.isHide) View.GONE else View.VISIBLE
        }
    }

    /** A tap on the view performs its tap action (the others are started by the platform itself). */
    fun bindActions(view: View, actions: List<ZPlatformUIProto.ZPAction>) {
        val action = actions.firstOrNull { it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.tap } ?: return
        view.setOnClickListener(ViewVisibilityActionClickListener(view, action))
    }

    fun applyActions(view: View, actions: List<ZPlatformUIProto.ZPAction>) = bindActions(view, actions)

    /** Hands a tapped action, with the row the view shows, to the view's listener. */
    fun onActionClick(view: View, action: ZPlatformUIProto.ZPAction, clicked: View) {
        val liveData = view.tag as? UiLiveData ?: clicked.tag as? UiLiveData
        val listener = liveData?.componentListener ?: return
        listener.onClick?.invoke(action, ZPlatformPatternData(liveData.recordId ?: ""))
    }

    /** Text changes, the keyboard's action key and focus changes of an input. */
    fun bindInputActions(
        editText: EditText,
        returnType: ZPReturnType,
        onTextChange: (String?) -> Unit,
        onTextSubmit: (String?) -> Unit,
        onFocusChange: (Boolean) -> Unit
    ) {
        editText.imeOptions = when (returnType) {
            ZPReturnType.returnDone -> EditorInfo.IME_ACTION_DONE
            ZPReturnType.returnNext -> EditorInfo.IME_ACTION_NEXT
            ZPReturnType.returnSearch -> EditorInfo.IME_ACTION_SEARCH
            ZPReturnType.returnSend -> EditorInfo.IME_ACTION_SEND
            ZPReturnType.returnGo -> EditorInfo.IME_ACTION_GO
            else -> editText.imeOptions
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (editText.hasFocus()) onTextChange(s?.toString())
            }
        })
        editText.setOnEditorActionListener { view, actionId, event ->
            val submitted = actionId != EditorInfo.IME_NULL || event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (submitted) onTextSubmit(view.text?.toString())
            submitted
        }
        editText.setOnFocusChangeListener { _, hasFocus -> onFocusChange(hasFocus) }
    }

    /** Limits the input's length; null or 0 leaves it unlimited. */
    fun setMaxCharacter(editText: EditText, maxCharacter: Int?) {
        editText.filters = maxCharacter?.takeIf { it > 0 }?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: arrayOf()
    }
}
