/*
 * Turns the non-text layouts of one outgoing chat message into RecyclerView rows: buttons, URL
 * buttons, sliders, input boxes, date and date-time pickers, location pickers, file uploads, media
 * selections, cards and ratings. submitData splits the message into index-aligned layout and
 * chat-layout lists and lets DiffUtil send the change notifications. getItemViewType maps each
 * layout's type, and for INPUT its content type, to a view type, and onCreateViewHolder builds the
 * holder after first asking the host's getCustomHolder. The full bind parses each layout's JSON
 * content, fills the views and wires fresh listeners, while a bind with payloads only refreshes
 * stored values and enabled state. Both bind paths end by handing the holder and the same
 * position's layouts to the host's onBindViewHolder, and all rows share the current message model
 * and the htmlAvailable flag.
 */
package com.zoho.desk.conversation.chat.adapter

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.carousel.CarouselClickHandler
import com.zoho.desk.conversation.carousel.CarouselMenuClickDispatcher
import com.zoho.desk.conversation.chat.ChatLayoutDiffCallback
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.holder.columnholder.ActionButtonViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ActionClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.AttachmentPreviewHolder2
import com.zoho.desk.conversation.chat.holder.columnholder.AttachmentSelectionViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonViewHolder3
import com.zoho.desk.conversation.chat.holder.columnholder.ChatActionClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.ChatClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.ChatItemClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.CheckedChangeListener
import com.zoho.desk.conversation.chat.holder.columnholder.ClickActionListener
import app.events.DatePickerCallback
import com.zoho.desk.conversation.chat.holder.columnholder.DateTimeColumnHolder
import com.zoho.desk.conversation.chat.holder.columnholder.DateTimeDateSetListener
import com.zoho.desk.conversation.chat.holder.columnholder.DateTimeTimeSetListener
import com.zoho.desk.conversation.chat.holder.columnholder.DateViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.DelegatingClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.DetailViewClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.DialogClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.FileActionClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.FileCancelClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.InputBoxViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.InputTextWatcher
import com.zoho.desk.conversation.chat.holder.columnholder.KbLinkClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.LocationViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.MessageCheckListener
import com.zoho.desk.conversation.chat.holder.columnholder.RangeSliderHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ReactionViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionCardHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionCheckedListener
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectionViewHolder2
import com.zoho.desk.conversation.chat.holder.columnholder.SliderChangeListener
import com.zoho.desk.conversation.chat.holder.columnholder.SwitchClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.TimePickerClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.IntegerFormatter as formatSliderValue
import com.zoho.desk.conversation.chat.holder.columnholder.ActionClickListener2 as UrlClickListener
import com.zoho.desk.conversation.chat.holder.ActionClickListener2
import com.zoho.desk.conversation.chat.holder.ActionClickListener as ChatHolderClickListener
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.chat.util.DecimalInputFilter
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

/**
 * Adapter for the input and action rows of a single message. actionListener is passed to every
 * built-in holder, gets the first chance to create each row, and binds after the built-in work.
 * isDetailView makes getItemCount show every layout instead of capping the action buttons.
 * isCarousel only chooses the pager-sized placeholder layout for view types that no holder
 * handles.
 */
class ZDNewColumnAdapter(
    val actionListener: ZDChatActionsInterface,
    var isDetailView: Boolean = false,
    var isCarousel: Boolean = false,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The full bind sets this to true whenever a row's holder is none of the built-in types it
     * checks, for example a DummyViewHolder. Nothing in this adapter sets it back to false. The
     * selection rows capture its value when their item listener is created, so only rows bound
     * after such a row receive true.
     */
    var htmlAvailable = false
    /**
     * The message currently shown. It starts as an empty outgoing message so that holders created
     * or bound before the first submitData still have a model. submitData replaces it only after
     * the diff has been dispatched.
     */
    private var chatModel: NewChatModel = NewChatModel.OutMessage(Message())
    /**
     * Parallel lists: layouts[i] and chatLayouts[i] come from the same combineLayout pair, and
     * every bind reads both at the same position. Both stay empty, so there are no rows, until
     * submitData runs.
     */
    private var layouts: List<Layout> = listOf()
    private var chatLayouts: List<ChatLayout> = listOf()

    /**
     * View-type numbers for the built-in rows. They share getItemViewType's return space with
     * layout resource ids and -1. VIEW_ALL_COUNT caps the action buttons shown outside detail
     * view.
     */
    companion object {
        val OUT_BUTTON_ITEM = 1000
        val OUT_TEXT_INPUT_ITEM = 1001
        val OUT_SLIDER_INPUT_ITEM = 1002
        val OUT_CARD_ITEM = 1003
        val OUT_INPUT_FILE_ITEM = 1004
        val OUT_MEDIA_ITEM = 1005
        val OUT_AUDIO_ITEM = 1006
        val OUT_VIDEO_ITEM = 1007
        val VIEW_ALL_COUNT = 5
    }

    /**
     * Full bind. The branches set each holder's model and layouts before calling any holder method
     * or creating any listener that reads them. Every branch creates new listeners, which replace
     * those left on a recycled view. Each branch parses layout.content with org.json, whose
     * getters throw when a key is missing or has the wrong type, so every key read here must be
     * present.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val layout = this.layouts[position]
        val chatLayout = this.chatLayouts[position]
        // The click listener captures the holder and the model at bind time. bindState runs last,
        // once the three fields are set.
        if (holder is ButtonViewHolder) {
            holder.messageModel = chatModel
            holder.chatLayout = chatLayout
            holder.layout = layout
            val content = JSONObject(layout.content)

            // Only EMOJI layouts take the else branch, which puts labels.emoji before the text
            // with one space: emoji "E" and text "Yes" give "E Yes". BUTTON and every other type
            // show text as it is.
            val text = if (layout.type == "BUTTON" || layout.type != "EMOJI") { content.getString("text") } else {
                val label = content.getJSONObject("labels")
                "${label.getString("emoji")} ${
                    content.getString("text")
                }"
            }
            holder.button.apply {
                setText(text)
                setOnClickListener(
                    ChatClickListener(0, holder, chatModel)
                )
            }
            holder.bindState()
        } else if (holder is ButtonViewHolder3) {
            // The label comes from text. The button's listener receives the holder and model,
            // while the side icon's listener receives the whole content object instead of the
            // holder. updateButtonState runs after both listeners are set.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            holder.layout = layout
            val content = JSONObject(holder.layout!!.content)

            val text = content.getString("text")
            holder.button.apply {
                setText(text)
                setOnClickListener(
                    ActionClickListener2(1, holder, chatModel)
                )
            }
            holder.openUrlIcon.setOnClickListener(
                DelegatingClickListener(
                    2,
                    content
                )
            )

            holder.updateButtonState()


        } else if (holder is RangeSliderHolder) {
            // The slider's range and default come from content as integers read with getInt, for
            // example min 1, max 10, value 5.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            val defaultContent = JSONObject(layout.content)
            val min = defaultContent.getInt("min")
            val max = defaultContent.getInt("max")
            val value = defaultContent.getInt("value")
            // Both clickable and enabled follow the model, so a message that no longer accepts
            // input shows a slider that cannot be moved.
            val clickable = holder.chatModel!!.isClickable
            holder.seekBar.apply {
                isClickable = clickable
                isEnabled = holder.chatModel!!.isClickable
            }
            holder.minValueView.text = min.toString()
            holder.maxValueView.text = max.toString()
            // Labels are looked up by min and max written as strings: min 0 and max 10 need the
            // keys "0" and "10" in labels. Both keys must exist when labels is present.
            if (defaultContent.has("labels")) {
                val label = defaultContent.getJSONObject("labels")
                holder.minLabelView.text = label.getString(min.toString())
                holder.maxLabelView.text = label.getString(max.toString())
            } else {
                holder.minLabelView.visibility = View.GONE
                holder.maxLabelView.visibility = View.GONE
            }
            // Only a step string equal to "0.5" switches to half-step display. Every other step
            // shows values through formatSliderValue and gets the holder's label formatter.
            val isTwoStepSlider = defaultContent.getString("step") == "0.5"

            // The stored answer takes priority over the content default. A stored "7" gives 7.0,
            // and an empty or null stored value falls back to value, so 5 gives 5.0. A stored
            // value that is not a number makes toFloat throw.
            val thumbValue = holder.chatLayout?.value.takeIf { !it.isNullOrEmpty() }?.toFloat()?.toFloat() ?: value.toFloat()
            val stepStr = defaultContent.getString("step")
            if (stepStr != "2" && stepStr != "any") {
                stepStr.toIntOrNull()
            }
            // The range is set before the thumb value, so the value is placed against this row's
            // min and max and not against those of a recycled row.
            holder.seekBar.apply {
                valueFrom = min.toFloat()
                valueTo = max.toFloat()
                this.value = thumbValue
                // Every full bind reports the shown value through onSeekBarProgress, so the host
                // receives a value even if the thumb is never moved. Half-step values use
                // Float.toString, so 2.5 gives "2.5" and 3 gives "3.0". Other values go through
                // formatSliderValue.
                val text = if (isTwoStepSlider) thumbValue.toString() else formatSliderValue(thumbValue)
                ZDChatActionUtil.onInputValue(
                    holder.actionListener,
                    holder.chatModel!!,
                    layout,
                    "onSeekBarProgress",
                    text
                )
                holder.headView.text = if (isTwoStepSlider) thumbValue.toString() else formatSliderValue(thumbValue)
                // The listener of an earlier bind, with its layout, gives way to this one.
                clearOnChangeListeners()
                // The new change listener receives this bind's layout and step mode, so moves made
                // after a rebind are reported against the current row.
                addOnChangeListener(SliderChangeListener(holder, isTwoStepSlider, layout))

                // The custom label formatter is set only for whole-number sliders. A half-step
                // slider keeps whatever formatter its view already has.
                if (!isTwoStepSlider) {
                    setLabelFormatter(holder.labelFormatter)
                }
            }
        } else if (holder is InputBoxViewHolder) {
            // The three fields are set first because updateErrorMessage and the text watcher
            // created below work through the holder.
            holder.chatModel = chatModel
            holder.layout = layout
            holder.chatLayout = chatLayout
            holder.updateErrorMessage()
            val defaultContent = JSONObject(layout.content)
            val string = defaultContent.getString("type")
            holder.chatModel!!.message.chat

            // All five flags follow isClickable, so a read-only message gives a box that can
            // neither take focus nor be edited. The TEXT check further down reads isClickable back
            // to choose the line cap.
            holder.inputBox.apply {
                isClickable = holder.chatModel!!.isClickable
                isFocusable = holder.chatModel!!.isClickable
                isEnabled = holder.chatModel!!.isClickable
                isSelected = holder.chatModel!!.isClickable
                isFocusableInTouchMode = holder.chatModel!!.isClickable
            }

            val watcher = InputTextWatcher(holder)
            // The watcher of an earlier bind is taken off. The new one is attached only while the
            // message accepts input, so read-only boxes never send edits back.
            holder.inputBox.removeTextChangedListener(holder.textWatcher)
            holder.textWatcher = watcher
            if (holder.chatModel!!.isClickable) {
                holder.inputBox.addTextChangedListener(watcher)
            }

            // A recycled box drops the decimal filter a NUMBER or CURRENCY bind gave it.
            holder.inputBox.filters = arrayOf()
            // The content type picks the keyboard, hint and decimal filter. Every branch fills the
            // box from the stored value. The new watcher is attached before these setText calls,
            // so for an editable message it also sees this programmatic text.
            when (string) {
                "NUMBER" -> {
                    holder.inputBox.setText(holder.chatLayout?.value)
                    val step = defaultContent.getString("step")
                    // "0" means whole numbers only. "any" allows decimals of any length. Any other
                    // step is read as a count of decimal places: "2" allows two, while a value
                    // that is not an integer, such as "0.01", parses to null and allows one.
                    when (step) {
                        "0" -> {
                            holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.NUMBER_HINT)
                            holder.inputBox.inputType = InputType.TYPE_CLASS_NUMBER
                        }
                        "any" -> {
                            holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DECIMAL_NUMBER_HINT)
                            holder.inputBox.inputType =
                                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        }
                        else -> {
                            holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.DECIMAL_NUMBER_HINT)
                            holder.inputBox.inputType =
                                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

                            // Limit the number of decimal places to the step value
                            val decimalPlaces = step.toIntOrNull() ?: 1
                            holder.inputBox.filters = arrayOf(DecimalInputFilter(decimalPlaces))
                        }
                    }
                }
                "TEXT" -> {
                    holder.inputBox.setText(holder.chatLayout?.value)
                    holder.inputBox.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_HINT)
                }
                "EMAIL" -> {
                    holder.inputBox.setText(holder.chatLayout?.value)
                    holder.inputBox.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.EMAIL_HINT)
                }
                "CURRENCY" -> {
                    holder.inputBox.setText(holder.chatLayout?.value)

                    val step = defaultContent.getString("step")
                    // Same step rules as NUMBER, but the step branches set no hint, because the
                    // hint comes from labels below.
                    when (step) {
                        "0" -> holder.inputBox.inputType = InputType.TYPE_CLASS_NUMBER
                        "any" -> {
                            holder.inputBox.inputType =
                                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        }
                        else -> {
                            holder.inputBox.inputType =
                                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                            val decimalPlaces = step.toIntOrNull() ?: 1
                            holder.inputBox.filters = arrayOf(DecimalInputFilter(decimalPlaces))
                        }
                    }

                    // CURRENCY requires a labels object, since getJSONObject throws without one.
                    // Its currency entry becomes the hint, otherwise the generic placeholder is
                    // used.
                    val label = defaultContent.getJSONObject("labels")
                    holder.inputBox.hint = if (label.has("currency")) label.getString("currency") else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_PLACEHOLDER)
                }
                "URL" -> {
                    val value = holder.chatLayout?.value?.ifEmpty { "https://" }
                    holder.inputBox.setText(value)
                    holder.inputBox.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                    holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.URL_PLACEHOLDER)
                }
                else -> {
                    holder.inputBox.setText(holder.chatLayout?.value)
                    holder.inputBox.inputType = InputType.TYPE_CLASS_TEXT
                    holder.inputBox.hint = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.TEXT_HINT)
                }
            }

            val type = JSONObject(layout.content).getString("type")

            // The line cap uses isClickable as set from the model above. A read-only text box is
            // limited to five lines and has its cursor moved to the start.
            if (type == "TEXT") {
                // Editable text boxes grow freely, read-only ones are capped at five lines
                holder.inputBox.maxLines = if (holder.inputBox.isClickable) {
                    Int.MAX_VALUE
                } else {
                    holder.inputBox.setSelection(0)
                    5
                }
            }
        } else if (holder is DateViewHolder) {
            // The date row gets a fixed theme look and a leading date icon tinted with the hint
            // colour, and bindDate fills its text from this layout.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            holder.layout = layout
            holder.dateView.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))

                BackgroundUtil.applyInputViewStateBackground(
                    this,
                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND),
                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND),
                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
                )
                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.zd_ic_date, 0, 0, 0
                )

                ZDUIUtil.setTextViewDrawableColor(this, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
            }
            holder.bindDate(layout)

            // displayFormat is required and goes, together with the holder and layout, to the date
            // callback. The picker dialog is built now, at bind time, around the holder's
            // calendar, and is opened by the row's click listener.
            val format = JSONObject(holder.layout!!.content).getString("displayFormat")
            val dateListener = DatePickerCallback(holder, format, layout)

            holder.dateView.apply {
                setOnClickListener(
                    DialogClickListener(
                        ZDDateUtil.getDatePickerDialog(
                            context, holder.calendar, dateListener
                        ),
                        0
                    )
                )
            }

        } else if (holder is DateTimeColumnHolder) {
            // bind runs after the three fields are set and before the pickers are built. The date
            // and time dialogs are created once per bind and use the holder's separate date and
            // time calendars. The date callback also receives displayFormat.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            holder.layout = layout
            holder.bind()

            val format = JSONObject(holder.layout!!.content).getString("displayFormat")
            val loader = DateTimeDateSetListener(holder, format)

            holder.dateView.apply {
                setOnClickListener(
                    CarouselMenuClickDispatcher(4, ZDDateUtil.getDatePickerDialog(context, holder.dateCalendar, loader))
                )
            }

            val listener = DateTimeTimeSetListener(holder)

            holder.timeView.apply {
                setOnClickListener(
                    TimePickerClickListener(
                        ZDDateUtil.getTimePickerDialog(
                            context, holder.timeCalendar, listener
                        ),
                        0
                    )
                )
            }

            val typeListener = SwitchClickListener(0, holder)

            holder.timeZoneView.apply {
                setOnClickListener(typeListener)
            }

            // The flags are applied after the click listeners on purpose: setOnClickListener makes
            // a view clickable again, so setting clickable and enabled afterwards keeps a
            // read-only message's date, time and time-zone views inert.
            val clickable = chatModel.isClickable
            holder.dateView.apply {
                isEnabled = clickable
                isClickable = clickable
            }
            holder.timeView.apply {
                isEnabled = clickable
                isClickable = clickable
            }
            holder.timeZoneView.apply {
                isEnabled = clickable
                isClickable = clickable
            }


        } else if (holder is LocationViewHolder) {
            // An empty stored value shows the search-address prompt in the hint colour. Otherwise
            // the stored address is shown in the primary text colour.
            holder.chatModel = chatModel
            val defaultContent =
                JSONObject(layout.content)

            val background = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
            val focusBackground = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
            val outlineColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
            holder.locationView.apply {

                BackgroundUtil.applyInputViewStateBackground(
                    this, background, focusBackground, outlineColor
                )
                if (chatLayout.value.isEmpty()) {
                    text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SEARCH_ADDRESS)
                    setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
                } else {
                    setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                    text = chatLayout.value
                }

                setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.zd_location, 0, 0, 0
                )

                ZDUIUtil.setTextViewDrawableColor(this, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))

                setOnClickListener(
                    CarouselClickHandler(1, holder)
                )

                // These flags follow the listener for the same reason as the date-time row, since
                // setOnClickListener would otherwise leave the view clickable.
                isEnabled = holder.chatModel!!.isClickable
                isClickable = holder.chatModel!!.isClickable
            }
        } else if (holder is AttachmentPreviewHolder2) {
            // The error text is refreshed once the model and chat layout are set. accept is
            // required content.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            holder.updateErrorMessage()
            val defaultContent =
                JSONObject(layout.content)

            val accept = defaultContent.getString("accept")
            // Every letters-then-slash prefix is stripped, and each comma becomes ", .". For
            // example, accept "image/png,image/jpeg" gives "png, .jpeg", which is filled into the
            // accepted-types label and also passed to that label's click listener.
            var acceptType =
                accept.replace("[a-zA-Z]+/".toRegex(), "")
            acceptType = acceptType.replace(
                ",".toRegex(), ", ."
            )
            val textContent = ZDResourceUtil.renderLabel(
                ZDResourceUtil.ZDResourceName.ACCEPTED_TYPE, acceptType
            )
            holder.infoText.apply {
                text = textContent
                setOnClickListener(
                    ClickActionListener(
                        holder,
                        acceptType,
                        0
                    )
                )
            }

            // The upload listener and the shared cancel listener carry both layouts and the raw
            // accept string. One cancel listener serves the image, audio and file close buttons.
            val clickListener =
                FileActionClickListener(
                    holder, layout, chatLayout, accept
                )

            holder.actionButton.setOnClickListener(clickListener)

            val closeClickListener = FileCancelClickListener(holder, layout, chatLayout, accept)

            holder.closeButton.setOnClickListener(closeClickListener)
            holder.audioCloseButton.setOnClickListener(closeClickListener)
            holder.fileCloseButton.setOnClickListener(closeClickListener)

            val previewClickListener = ChatClickListener(1, holder, accept)

            holder.previewImage.setOnClickListener(previewClickListener)

            // The upload label depends on the prefix of the raw accept string. "image/png" gives
            // UPLOAD_IMAGE, a "video" prefix gives UPLOAD_VIDEO, an "audio" prefix gives
            // UPLOAD_AUDIO, and anything else gives UPLOAD_FILE. When several types are listed,
            // only the first one decides.
            holder.actionButton.text = if (accept.startsWith("image")) ZDResourceUtil.renderLabel(
                ZDResourceUtil.ZDResourceName.UPLOAD_IMAGE,
            ) else if (accept.startsWith("video")) ZDResourceUtil.renderLabel(
                ZDResourceUtil.ZDResourceName.UPLOAD_VIDEO
            ) else if (accept.startsWith("audio")) ZDResourceUtil.renderLabel(
                ZDResourceUtil.ZDResourceName.UPLOAD_AUDIO
            ) else ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.UPLOAD_FILE)

            // bindAttachment runs last, after the labels and listeners, with the current model and
            // both layouts.
            holder.bindAttachment(chatModel, layout, chatLayout)
        } else if (holder is SelectionCardHolder) {
            // bindColumns runs before the nested list receives the holder's column adapter. A new
            // LinearLayoutManager is set on every full bind.
            holder.chatModel = chatModel
            holder.chatLayout = chatLayout
            holder.layout = layout
            holder.bindColumns()

            val selectionClickListener = DelegatingClickListener(
                0, holder
            )
            holder.selectionContainer.setOnClickListener(selectionClickListener)

            holder.checkBox.setOnCheckedChangeListener(
                CheckedChangeListener(
                    holder
                )
            )

            holder.columnList.apply {
                adapter = holder.columnAdapter
                layoutManager = LinearLayoutManager(context)
            }

            holder.bindActionVisibility()
        } else if (holder is AttachmentSelectionViewHolder) {
            // An action of "REPLY" sets the holder's reply flag. The row, the radio button and the
            // checkbox each get a listener holding the model. The row listener also captures
            // htmlAvailable as it stands at this moment.
            holder.layout = layout
            holder.chatLayout = chatLayout
            holder.chatModel = chatModel
            val defaultContent = JSONObject(holder.layout!!.content)
            val text = defaultContent.getString("text")
            holder.isReply = defaultContent.getString("action") == "REPLY"
            holder.description.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                setText(text)
            }
            holder.itemView.setOnClickListener(DetailViewClickListener(layout, holder, htmlAvailable, chatModel))
            holder.radioButton.setOnClickListener(ActionClickListener(0, holder, chatModel))
            holder.checkbox.setOnCheckedChangeListener(SelectionCheckedListener(holder, chatModel))
            holder.bindContent()
        } else if (holder is SelectionViewHolder) {
            // Same wiring as the image row. The selection listeners here are given 0, and the
            // video branch below passes 1 to the same listener classes.
            holder.chatLayout = chatLayout
            holder.layout = layout
            holder.messageModel = chatModel
            val defaultContent = JSONObject(holder.layout!!.content)
            val text = defaultContent.getString("text")
            holder.replyAction = defaultContent.getString("action") == "REPLY"
            holder.description.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                setText(text)
            }
            holder.itemView.setOnClickListener(ChatItemClickListener(layout, holder, htmlAvailable, chatModel, 0))
            holder.radioButton.setOnClickListener(ChatActionClickListener(holder, chatModel, 0))
            holder.checkBox.setOnCheckedChangeListener(MessageCheckListener(holder, chatModel, 0))
            holder.bindLayout()
        } else if (holder is SelectionViewHolder2) {
            holder.chatLayout = chatLayout
            holder.layout = layout
            holder.chatModel = chatModel
            val defaultContent = JSONObject(holder.layout!!.content)
            val text = defaultContent.getString("text")
            holder.useRadioButton = defaultContent.getString("action") == "REPLY"
            holder.contentText.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                setText(text)
            }
            holder.itemView.setOnClickListener(ChatItemClickListener(layout, holder, htmlAvailable, chatModel, 1))
            holder.radioButton.setOnClickListener(ChatActionClickListener(holder, chatModel, 1))
            holder.checkBox.setOnCheckedChangeListener(MessageCheckListener(holder, chatModel, 1))
            holder.bind()
        } else if (holder is ActionButtonViewHolder) {
            // Only the button is bound here, from source and text. This holder keeps the model it
            // was created with in onCreateViewHolder.
            val defaultContent = JSONObject(layout.content)

            val source = defaultContent.getString("source")
            val text = defaultContent.getString("text")

            holder.button.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                setText(text)
                setOnClickListener(
                    UrlClickListener(0, source, holder)
                )
            }
        } else if (holder is ReactionViewHolder) {
            // chat is read from the model just set and captured by the link, up and down
            // listeners. bindRating runs before the up and down listeners are replaced.
            holder.messageModel = chatModel
            val chat = holder.messageModel.message.chat

            val defaultContent = JSONObject(layout.content)
            val source = defaultContent.getString("source")
            val text = defaultContent.getString("text")
            val background = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND)
            val textColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY)
            val strokeColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)

            holder.upButton.apply {
                BackgroundUtil.applyInputViewStateBackground(
                    this, background, textColor, strokeColor
                )
            }

            holder.downButton.apply {
                BackgroundUtil.applyInputViewStateBackground(
                    this, background, textColor, strokeColor
                )
            }

            holder.actionButton.apply {
                setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
                setText(text)

                setOnClickListener(
                    KbLinkClickListener(source, holder, chat)
                )
            }

            holder.bindRating()
            holder.upButton.setOnClickListener(ActionClickListener(1, holder, chat))
            holder.downButton.setOnClickListener(ChatHolderClickListener(2, holder, chat))
            holder.helpText.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        } else {
            // Reached by any holder that is none of the types above, including DummyViewHolder.
            htmlAvailable = true
        }
        // The host binds last and is called for every holder, placeholders included, with the
        // layout pair at the same position.
        actionListener.onBindViewHolder(
            holder,
            position,
            chatModel,
            this.layouts[position],
            this.chatLayouts[position]
        )
    }

    /**
     * Rows come from the combineLayout pairs, with TEXT and HTML layouts dropped. layouts is
     * replaced before the diff, but chatLayouts and chatModel are replaced only after
     * dispatchUpdatesTo, because the callback receives the old model and old chatLayouts
     * explicitly as its old side. While updates are dispatched, layouts already holds the new rows
     * and chatLayouts still holds the old ones.
     */
    fun submitData(outMessageModel: NewChatModel) {
        val newData = outMessageModel.message.combineLayout().filter { it.first.type != "TEXT" && it.first.type != "HTML" }
        this.layouts = newData.map { it.first }
        DiffUtil.calculateDiff(ChatLayoutDiffCallback(this.chatModel, outMessageModel, this.chatLayouts, newData.map { it.second })).dispatchUpdatesTo(this)
        this.chatLayouts = newData.map { it.second }
        this.chatModel = outMessageModel
    }

    /**
     * With no payloads, RecyclerView's default falls back to the full bind. With payloads, each
     * holder gets the current model and layouts and refreshes only its state. Listeners from the
     * last full bind stay in place and keep the model they captured then.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val layout = this.layouts[position]
            val chatLayout = this.chatLayouts[position]

            if (holder is ButtonViewHolder) {
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.messageModel = chatModel
                holder.bindState()
            } else if (holder is ButtonViewHolder3) {
                holder.chatModel = chatModel
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.updateButtonState()
            } else if (holder is RangeSliderHolder) {
                // Only the enabled state and the head text are refreshed. The thumb keeps the
                // position given by the last full bind.
                holder.chatModel = chatModel
                holder.chatLayout = chatLayout
                holder.seekBar.apply {
                    isClickable = holder.chatModel!!.isClickable
                    isEnabled = holder.chatModel!!.isClickable
                }
                val defaultContent = JSONObject(layout.content)
                val value = defaultContent.getInt("value")
                val isTwoStepSlider = defaultContent.getString("step") == "0.5"
                // The partial slider bind takes the thumb text from the stored value, or from the
                // content default while that is still empty.
                holder.chatLayout?.let { chatLayout ->
                    val thumbValue = chatLayout.value.ifEmpty { value.toString() }.toFloat()
                    val text = if (isTwoStepSlider) thumbValue.toString() else formatSliderValue(thumbValue)
                    holder.headView.text = text
                    // The default is reported only while nothing is stored, as the plain integer
                    // string. For value 5 it sends "5" while the head shows
                    // formatSliderValue(5.0). Once a value is stored, nothing is reported.
                    if (chatLayout.value.isEmpty()) {
                        ZDChatActionUtil.onInputValue(
                            holder.actionListener,
                            holder.chatModel!!,
                            layout,
                            "onSeekBarProgress",
                            chatLayout.value.ifEmpty { value.toString() }
                        )
                    }
                }
            } else if (holder is InputBoxViewHolder) {
                holder.chatModel = chatModel
                holder.layout = layout
                holder.chatLayout = chatLayout

                chatModel.message.chat
                JSONObject(layout.content).getString("type")
                holder.inputBox.apply {
                    isClickable = holder.chatModel!!.isClickable
                    isFocusable = holder.chatModel!!.isClickable
                    isEnabled = holder.chatModel!!.isClickable
                    isSelected = holder.chatModel!!.isClickable
                    isFocusableInTouchMode = holder.chatModel!!.isClickable
                }
                // The text is replaced only while the box is unfocused, so a refresh that arrives
                // while the user is typing does not overwrite their input.
                if (!holder.inputBox.isFocused) {
                    holder.inputBox.setText(holder.chatLayout?.value)
                }

                val type1 = JSONObject(layout.content).getString("type")
                if (type1 == "TEXT") {
                    // Editable text boxes grow freely, read-only ones are capped at five lines
                    holder.inputBox.maxLines = if (holder.inputBox.isClickable) {
                        Int.MAX_VALUE
                    } else {
                        holder.inputBox.setSelection(0)
                        5
                    }
                }
                holder.updateErrorMessage()
            } else if (holder is DateViewHolder) {
                holder.chatModel = chatModel
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.bindDate(layout)
            } else if (holder is DateTimeColumnHolder) {
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.chatModel = chatModel
                holder.bind()
                // The flags are refreshed on every partial bind, so a message that turns read-only
                // disables its pickers without a full rebind.
                val clickable = chatModel.isClickable
                holder.dateView.apply {
                    isEnabled = clickable
                    isClickable = clickable
                }
                holder.timeView.apply {
                    isEnabled = clickable
                    isClickable = clickable
                }
                holder.timeZoneView.apply {
                    isEnabled = clickable
                    isClickable = clickable
                }
            } else if (holder is LocationViewHolder) {
                holder.chatModel = chatModel
                holder.locationView.apply {
                    if (chatLayout.value.isEmpty()) {
                        text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SEARCH_ADDRESS)
                        setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
                    } else {
                        text = chatLayout.value
                        setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                    }

                    isEnabled = holder.chatModel!!.isClickable
                    isClickable = holder.chatModel!!.isClickable
                }
            } else if (holder is AttachmentPreviewHolder2) {
                // Here bindAttachment runs before updateErrorMessage, the reverse of the full
                // bind.
                holder.chatModel = chatModel
                holder.chatLayout = chatLayout
                holder.bindAttachment(chatModel, layout, chatLayout)
                holder.updateErrorMessage()
            } else if (holder is SelectionCardHolder) {
                // bindActionVisibility runs before bindColumns here, the reverse of the full bind.
                holder.chatModel = chatModel
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.bindActionVisibility()
                holder.bindColumns()
            } else if (holder is AttachmentSelectionViewHolder) {
                holder.layout = layout
                holder.chatLayout = chatLayout
                holder.chatModel = chatModel
                holder.bindContent()
            } else if (holder is SelectionViewHolder) {
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.messageModel = chatModel
                holder.bindLayout()
            } else if (holder is SelectionViewHolder2) {
                holder.chatLayout = chatLayout
                holder.layout = layout
                holder.chatModel = chatModel
                holder.bind()
            } else if (holder is ReactionViewHolder) {
                holder.messageModel = chatModel
                holder.bindRating()
            }
            // The host receives the payloads as well, so it can apply its own partial refresh.
            actionListener.onBindViewHolder(
                holder,
                position,
                payloads,
                chatModel,
                this.layouts[position],
                this.chatLayouts[position]
            )
        }
    }

    /**
     * Positions 0 to count minus 1 index layouts directly, so the rows shown are the first entries
     * of layouts and the count only trims the tail. In detail view every layout is a row.
     */
    override fun getItemCount(): Int {
        return if (isDetailView) {
            layouts.size
        } else {
            // Only BUTTON, URL_BUTTON and EMOJI layouts whose id is not "Skip" count as action
            // buttons. SUBMIT layouts and Skip buttons add nothing to either count.
            val actionButtonCount = layouts.count {
                when (it.type) {
                    "BUTTON", "URL_BUTTON", "EMOJI" -> it.id != "Skip"
                    "SUBMIT" -> false
                    else -> false
                }
            }
            val otherItemCount = layouts.count {
                when (it.type) {
                    "BUTTON", "URL_BUTTON", "EMOJI", "SUBMIT" -> false
                    else -> true
                }
            }
            // Example: 3 input layouts, 7 BUTTON layouts of which one is "Skip", and 1 SUBMIT
            // layout give 3 + min(6, 5) = 8 rows outside detail view, and 11 in detail view.
            otherItemCount + minOf(
                actionButtonCount,
                VIEW_ALL_COUNT
            ) // Limit the builtin action button to 5
        }
    }

    /**
     * INPUT layouts are split by content type. NUMBER, EMAIL, CURRENCY, TEXT and URL share the
     * input-box holder. Any other input type returns zd_input_view's resource id, which
     * onCreateViewHolder has no branch for, so it becomes a placeholder unless getCustomHolder
     * handles it. Skip buttons and unknown layout types return -1, which also becomes a
     * placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        val layout = layouts[position]
        return when (layout.type) {
            "URL_LAST" -> R.layout.zd_url_rating_view
            "URL" -> R.layout.zd_url_view
            "URL_BUTTON" -> R.layout.chat_url_button_view
            "INPUT" -> {
                val string =
                    JSONObject(layout.content).getString("type")
                when (string) {
                    "NUMBER" -> OUT_TEXT_INPUT_ITEM
                    "EMAIL" -> OUT_TEXT_INPUT_ITEM
                    "CURRENCY" -> OUT_TEXT_INPUT_ITEM
                    "TEXT" -> OUT_TEXT_INPUT_ITEM
                    "SLIDER" -> OUT_SLIDER_INPUT_ITEM
                    "DATE" -> R.layout.zd_date_view
                    "FILE" -> OUT_INPUT_FILE_ITEM
                    "DATETIME" -> R.layout.zd_date_time_view
                    "LOCATION" -> R.layout.zd_location_view
                    "URL" -> OUT_TEXT_INPUT_ITEM
                    else -> R.layout.zd_input_view
                }
            }

            "BUTTON", "EMOJI" -> if (layout.id != "Skip") OUT_BUTTON_ITEM else -1

            "CARD" -> OUT_CARD_ITEM
            "IMAGE" -> OUT_MEDIA_ITEM
            "AUDIO" -> OUT_AUDIO_ITEM
            "VIDEO" -> OUT_VIDEO_ITEM
            else -> -1
        }
    }

    /**
     * getCustomHolder is asked first for every view type, and only a null answer falls through to
     * the built-in holders. Each of these is inflated without being attached to parent. IMAGE,
     * AUDIO and VIDEO rows map to AttachmentSelectionViewHolder, SelectionViewHolder and
     * SelectionViewHolder2, and every unmatched type, including -1, gets a DummyViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return (actionListener.getCustomHolder(parent, viewType, actionListener)
            ?: if (viewType == OUT_BUTTON_ITEM) {
            val view = inflater.inflate(
                R.layout.chat_button_view, parent, false
            )
            ButtonViewHolder(view, actionListener)
        } else if (viewType == R.layout.chat_url_button_view) {
            val view = inflater.inflate(
                R.layout.chat_url_button_view, parent, false
            )
            ButtonViewHolder3(view, actionListener)
        } else if (viewType == OUT_SLIDER_INPUT_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_seek_bar, parent, false
            )
            RangeSliderHolder(view, actionListener)
        } else if (viewType == OUT_TEXT_INPUT_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_input_view, parent, false
            )
            InputBoxViewHolder(view, actionListener)
        } else if (viewType == R.layout.zd_date_view) {
            val view = inflater.inflate(
                R.layout.zd_date_view, parent, false
            )
            DateViewHolder(view, actionListener)
        } else if (viewType == R.layout.zd_date_time_view) {
            val view = inflater.inflate(
                R.layout.zd_date_time_view, parent, false
            )
            DateTimeColumnHolder(view, actionListener)
        } else if (viewType == R.layout.zd_location_view) {
            val view = inflater.inflate(
                R.layout.zd_location_view, parent, false
            )
            LocationViewHolder(view, actionListener)
        } else if (viewType == OUT_INPUT_FILE_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_input_file, parent, false
            )
            AttachmentPreviewHolder2(view, actionListener)
        } else if (viewType == OUT_MEDIA_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_image_item, parent, false
            )
            AttachmentSelectionViewHolder(view, actionListener)
        } else if (viewType == OUT_AUDIO_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_audio_item, parent, false
            )
            SelectionViewHolder(view, actionListener)
        } else if (viewType == OUT_VIDEO_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_video_item, parent, false
            )
            SelectionViewHolder2(view, actionListener)
        } else if (viewType == OUT_CARD_ITEM) {
            val view = inflater.inflate(
                R.layout.zd_new_card_item, parent, false
            )
            SelectionCardHolder(view, actionListener, true)
        } else if (viewType == R.layout.zd_url_view) {
            val view = inflater.inflate(
                R.layout.zd_url_view, parent, false
            )
            // This holder receives the model current at creation time. The full bind does not set
            // it again.
            ActionButtonViewHolder(chatModel, view, actionListener)
        } else if (viewType == R.layout.zd_url_rating_view) {
            val view = inflater.inflate(
                R.layout.zd_url_rating_view, parent, false
            )
            // The model captured here is replaced by every full or partial bind.
            ReactionViewHolder(chatModel, view, actionListener)
        } else {
            val view = inflater.inflate(
                if (isCarousel) R.layout.pager_chat_dummy else R.layout.chat_dummy, parent, false
            )
            DummyViewHolder(view)
        })
    }

    /**
     * A row shown as a pager page fills the pager (ViewPager2 checks it as the page attaches); in
     * a list it keeps its own height.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // An item's parent is the pager's inner RecyclerView, so the ViewPager2 is found as the
        // grandparent.
        if (holder.itemView.parent?.parent is ViewPager2) {
            holder.itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.itemView.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Placeholder row with nothing bound to it. A full bind of this row sets htmlAvailable.
     */
    class DummyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
