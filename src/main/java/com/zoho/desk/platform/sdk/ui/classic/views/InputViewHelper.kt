/*
 * Binds platform input items to Android text fields and to date and time pickers.
 * toAndroidInputType maps the item's declared input kind to Android input flags. bindEditText
 * styles an EditText and copies in its hint, text and length limit. bindTextListeners sends
 * typing, submit and focus events, or picker actions, to the component listener's input bridge.
 * For date inputs, bindDateInput makes the field clickable: a click opens a themed date dialog,
 * followed by a themed time dialog for dateTimePicker, and the chosen Calendar is kept in the
 * view's tag so the next opening starts from it.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.graphics.Color
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.AppDataRegistry
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ViewVisibilityHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import app.datepicker.DatePickerDialog2 as DatePickerDialog
import timepicker.TimePickerDialog2 as TimePickerDialog
import java.util.Calendar

/**
 * Any input kind not listed here, including the picker and date kinds, falls back to text with
 * sentence capitalisation.
 */
fun ZPlatformUIProto.ZPInputType.toAndroidInputType(): Int = when (this) {
    ZPlatformUIProto.ZPInputType.number ->
        InputType.TYPE_CLASS_NUMBER

    ZPlatformUIProto.ZPInputType.decimal ->
        InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER

    // Percent and currency use the phone keyboard class, the same as phone.
    ZPlatformUIProto.ZPInputType.phone, ZPlatformUIProto.ZPInputType.percent, ZPlatformUIProto.ZPInputType.currency ->
        InputType.TYPE_CLASS_PHONE

    ZPlatformUIProto.ZPInputType.email ->
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS

    ZPlatformUIProto.ZPInputType.web ->
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI

    else ->
        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
}

/**
 * Applies the item's segment style with a text watcher built from the same arguments, then copies
 * the bound placeholder, value and length limit into the field.
 */
fun EditText.bindEditText(
    data: ZPlatformViewData?,
    item: ZPlatformUIProto.ZPItem,
    listener: ZPlatformComponentListener?,
    refreshUi: Boolean
) {
    SegmentStyleHelper.applyStyle(
        item, listener, data, InputTextWatcher(
            this, item, listener, data, refreshUi
        )
    )
    // With null data only the style is applied, and the hint, text and length limit keep whatever
    // the view already had.
    if (data != null) {
        // A null placeholder leaves the existing hint in place rather than clearing it.
        data.dataValue?.placeHolderData?.let {
            hint = it
        }
        // Writing only when the text differs keeps a matching bound value from firing text
        // watchers or resetting the cursor while the user types. A null bound value never equals
        // the current string, so it is written on each bind and empties the field.
        if (text?.toString() != data.dataValue?.data) {
            setText(data.dataValue?.data)
        }

        ViewVisibilityHelper.setMaxCharacter(this, data.maxCharacter)
    }
}

/**
 * The input type is read once at bind time and captured by the click listener. Each click opens a
 * fresh date dialog through showDatePicker, and the picked string reaches onTextChange. Setting
 * this listener replaces any earlier click listener on the view.
 */
fun TextView.bindDateClick(
    item: ZPlatformUIProto.ZPItem,
    listener: ZPlatformComponentListener?,
    data: ZPlatformViewData?,
    onTextChange: (String) -> Unit
) {
    val item_inputType = item.input.inputType
    setOnClickListener {
        showDatePicker(
            this,
            data,
            item,
            listener,
            item_inputType,
            onTextChange,
            it
        )
    }
}

/**
 * Builds, themes and shows the date dialog. The starting day comes from the fallback chain below.
 * The hour and minute taken from that same calendar later seed the time dialog, so the time picker
 * starts from the earlier value, not from the day just picked.
 */
private fun showDatePicker(
    dateClickable: TextView,
    data: ZPlatformViewData?,
    item: ZPlatformUIProto.ZPItem,
    listener: ZPlatformComponentListener?,
    item_inputType: ZPlatformUIProto.ZPInputType,
    callback: (String) -> Unit,
    it: View?
) {
    // The tag holds a UiLiveData whose value showDateTimePicker sets to Pair(data, Calendar) after
    // each pick. A missing or differently typed tag gives null, and the code falls through to the
    // next source.
    val clickData = dateClickable.tag as? UiLiveData
    val date = clickData?.value as? Pair<ZPlatformViewData?, Calendar>
    // This fresh instance is also the one filled in and stored after a pick, so each opening
    // stores a new Calendar rather than changing the previous one.
    val calInstance = Calendar.getInstance()
    // Prefer the previously picked value, then the bound raw value, then the current time.
    val calendar = date?.second
        ?: data?.dataValue?.rawData as? Calendar
        ?: calInstance
    val year = calendar.get(Calendar.YEAR)
    // Calendar months are zero-based, and the dialog receives them that way; the +1 is applied
    // only in the result string.
    val month = calendar.get(Calendar.MONTH)
    val day = calendar.get(Calendar.DAY_OF_MONTH)
    val hour = calendar.get(Calendar.HOUR_OF_DAY)
    val minute = calendar.get(Calendar.MINUTE)
    val datePickerDialog =
        DatePickerDialog(
            dateClickable.context,
            { datePicker_, year_, month_, day_ ->
                val dateString = "$year_-${month_ + 1}-${day_}"

                // Hands off to showDateTimePicker, which either opens the time dialog or stores
                // and reports the date at once.
                showDateTimePicker(
                    item_inputType,
                    dateClickable,
                    hour,
                    minute,
                    item,
                    listener,
                    calInstance,
                    clickData,
                    data,
                    callback,
                    datePicker_,
                    year_,
                    month_,
                    day_,
                    dateString
                )
            },
            year,
            month,
            day
        )


    val registry =
        AppDataRegistry.getInstance()
    // A locale set in the app registry wins over the device configuration locale.
    val currentLocale =
        registry.locale ?: datePickerDialog.context.resources.configuration.locale
    datePickerDialog.setLocale2(currentLocale)


    // The item's own tint colour, when it resolves, colours the dialog header.
    resolveDynamicColor(
        item.style.tintColorId,
        listener?.zPlatformThemeData,
        null
    )?.let {
        datePickerDialog.setHeaderColor(it.toInt())
    }
    // Each named segment style below maps its background, tint and text colour ids onto one dialog
    // property each. A missing segment or id, or a colour that does not resolve, leaves that
    // property at the dialog's default.
    val dateHeaderStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformDateHeader"
    )
    dateHeaderStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.headerBackgroundColor = it.toInt()
            }
        }
    }
    dateHeaderStyle?.let { style ->
        style.tintColorId?.let { tintColorId ->
            resolveDynamicColor(
                tintColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.selectedTextColor = it.toInt()
            }
        }
    }
    dateHeaderStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.unselectedTextColor = it.toInt()
            }
        }
    }
    // Calendar header segment: the text colour tints the arrows, the background sits behind the
    // month and year text, and the tint colours the navigation buttons.
    val calendarHeaderStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformCalendarHeader"
    )
    calendarHeaderStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setArrowTint(it.toInt())
            }
        }

    }
    calendarHeaderStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setMonthYearTextBgColor(it.toInt())
            }
        }
    }

    calendarHeaderStyle?.let { style ->
        style.tintColorId?.let { tintColorId ->
            resolveDynamicColor(
                tintColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setNavigationButtonTint(it.toInt())
            }
        }
    }
    // Date picker segment: the background fills the dialog, the tint colours the day-of-week
    // labels, and the text colour goes to the buttons.
    val datePickerStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformDatePicker"
    )
    datePickerStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setBackgroundColor(it.toInt())
            }
        }
    }
    datePickerStyle?.let { style ->
        style.tintColorId?.let { tintColorId ->
            resolveDynamicColor(
                tintColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setDayOfWeekTextColor(it.toInt())
            }
        }
    }
    datePickerStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setButtonTextColor(it.toInt())
            }
        }
    }

    val dateStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformDate"
    )
    dateStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.minMonth = it.toInt()
            }
        }
    }
    dateStyle?.let { style ->
        style.tintColorId?.let { tintColorId ->
            resolveDynamicColor(
                tintColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.minDay = it.toInt()
            }
        }
    }
    dateStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.selectedColor = it.toInt()
            }
        }
    }
    val currentDateStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformCurrentDate"
    )
    currentDateStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.maxMonth = it.toInt()
            }
        }
    }
    currentDateStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.maxDay = it.toInt()
            }
        }
    }

    // Year picker segment: the background colours the separator, the tint marks the selected year,
    // and the text colour is used for the other years.
    val yearPickerStyle = SegmentStyleHelper.getItemStyle(
        item,
        listener,
        "ZPlatformYearPicker"
    )
    yearPickerStyle?.let { style ->
        style.bgColorId?.let { bgColorId ->
            resolveDynamicColor(
                bgColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setYearSeparator(it.toInt())
            }
        }
    }
    yearPickerStyle?.let { style ->
        style.tintColorId?.let { tintColorId ->
            resolveDynamicColor(
                tintColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setSelectedYearColor(it.toInt())
            }
        }
    }


    yearPickerStyle?.let { style ->
        style.textStyle?.textColorId?.let { textColorId ->
            resolveDynamicColor(
                textColorId,
                listener?.zPlatformThemeData
            )?.let {
                datePickerDialog.setDefaultYearColor(it.toInt())
            }
        }
    }
    // Shown only after every locale and colour setting above has been applied.
    datePickerDialog.show()

}

/**
 * Finishes a date pick. For dateTimePicker it opens a themed time dialog and reports only after a
 * time is chosen; otherwise it reports the date at once. Either way, it fills calInstance, stores
 * Pair(data, calInstance) in the tag's UiLiveData and then calls the callback with the string.
 */
private fun showDateTimePicker(
    item_inputType: ZPlatformUIProto.ZPInputType?,
    dateClickable: TextView,
    hour: Int,
    minute: Int,
    item: ZPlatformUIProto.ZPItem,
    listener: ZPlatformComponentListener?,
    calInstance: Calendar,
    clickData: UiLiveData?,
    data: ZPlatformViewData?,
    callback: (String) -> Unit,
    datePicker_: DatePickerDialog?,
    year_: Int,
    month_: Int,
    day_: Int,
    dateString: String
) {
    var dateString1 = dateString
    // Only dateTimePicker adds a time step. datePicker, and a null type, finish in the else branch
    // without a time dialog.
    if (item_inputType == ZPlatformUIProto.ZPInputType.dateTimePicker) {
        val timePickerDialog = TimePickerDialog(
            dateClickable.context, { _, hourOfDay, minute ->
                dateString1 = "$dateString1-$hourOfDay-$minute"
                // Seconds and milliseconds stay as they were when calInstance was created.
                calInstance.set(year_, month_, day_, hourOfDay, minute)
                // Stored before the callback runs, so reopening the dialog starts from this pick.
                clickData?.value = Pair(data, calInstance)
                callback(dateString1)
            }, hour, minute
        )


        val registry1 =
            AppDataRegistry.getInstance()
        val currentLocale1 =
            registry1.locale ?: timePickerDialog.context.resources.configuration.locale
        // Follows the same rule as the date dialog: the registry locale comes first, then the
        // device locale.
        timePickerDialog.locale = currentLocale1


        val contentLayout =
            timePickerDialog.dialogLayout

        contentLayout?.let {
            // The direction is derived from the same locale, so the dialog content is laid out
            // right-to-left for such locales.
            val layoutDirection =
                TextUtils.getLayoutDirectionFromLocale(currentLocale1)

            // Text direction follows the layout direction derived from the locale.
            val textDirection = when (layoutDirection) {
                View.LAYOUT_DIRECTION_RTL -> View.TEXT_DIRECTION_RTL
                View.LAYOUT_DIRECTION_INHERIT -> View.TEXT_DIRECTION_INHERIT
                View.LAYOUT_DIRECTION_LOCALE -> View.TEXT_DIRECTION_LOCALE
                else -> View.TEXT_DIRECTION_LTR
            }

            it.layoutDirection = layoutDirection
            it.textDirection = textDirection
        }
        val defaultTime = timePickerDialog.currentTime
        timePickerDialog.currentTime = defaultTime
        // Re-initialises the picker with the chosen locale and keeps its current hide-AM/PM
        // setting.
        timePickerDialog.timePicker?.let {
            it.initialize(
                currentLocale1,
                it.hideAmPm
            )
        }
        // 0 selects the AM label and 1 the PM label, matching the current time.
        timePickerDialog.setAmPmText(if (timePickerDialog.currentTime!!.isAm()) 0 else 1)

        resolveDynamicColor(
            item.style.tintColorId,
            listener?.zPlatformThemeData,
            null
        )
            ?.let { color ->
                val rawValue = color.toInt()
                // The alpha works out to 100 / 100.0 * 255 = 255, so the accent is the resolved
                // RGB made fully opaque, whatever alpha the theme colour had.
                val colorWithAlpha = Color.argb(
                    (100 / 100.0f * 255).toInt(),
                    Color.red(rawValue),
                    Color.green(rawValue),
                    Color.blue(rawValue)
                )
                timePickerDialog.accentColor = colorWithAlpha
                // After the accent changes, the header is styled again and the clock is
                // invalidated so it redraws with the new colour.
                timePickerDialog.dialogLayout?.let { timePickerDialog.styleHeader(it) }
                timePickerDialog.timePicker?.clock?.invalidate()
            }

        val timeHeaderStyle = SegmentStyleHelper.getItemStyle(
            item,
            listener,
            "ZPlatformTimeHeader"
        )
        timeHeaderStyle?.let { style ->
            style.bgColorId?.let { bgColorId ->
                resolveDynamicColor(
                    bgColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.displayColor = color.toInt()
                    val contentLayout1 =
                        timePickerDialog.dialogLayout
                    // The time display is found by its view tag. If no view carries the tag, only
                    // displayColor is updated.
                    val tvTime =
                        contentLayout1?.findViewWithTag<View>("TIME_DISPLAY")
                    tvTime?.setBackgroundColor(color.toInt())
                }
            }
        }
        timeHeaderStyle?.let { style ->
            style.tintColorId?.let { tintColorId ->
                resolveDynamicColor(
                    tintColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.accentColor = color.toInt()
                    // Reapplies the AM/PM label after the accent change, using the same rule of 0
                    // for AM and 1 for PM.
                    val currentTime = timePickerDialog.currentTime!!
                    timePickerDialog.setAmPmText(
                        if (currentTime.isAm().not()) 1 else 0
                    )
                    timePickerDialog.setCurrentItem(0, false)
                }
            }
        }
        timeHeaderStyle?.let { style ->
            style.textStyle?.textColorId?.let { textColorId ->
                resolveDynamicColor(
                    textColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.selectedColor = color.toInt()
                    // Repeats the AM/PM label step after the selected colour changes.
                    val currentTime = timePickerDialog.currentTime!!
                    timePickerDialog.setAmPmText(
                        if (currentTime.isAm().not()) 1 else 0
                    )
                    timePickerDialog.setCurrentItem(0, false)
                }
            }
        }
        // Time picker segment: the background colours the panel, the tint sets the tint colour,
        // and the text colour, made opaque as with the accent, goes to both the hour and minute
        // labels.
        val timePickerStyle = SegmentStyleHelper.getItemStyle(
            item,
            listener,
            "ZPlatformTimePicker"
        )
        timePickerStyle?.let { style ->
            style.bgColorId?.let { bgColorId ->
                resolveDynamicColor(
                    bgColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.setPanelColor(color.toInt())
                }
            }
        }
        timePickerStyle?.let { style ->
            style.tintColorId?.let { tintColorId ->
                resolveDynamicColor(
                    tintColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.tintColor = color.toInt()
                }
            }
        }
        timePickerStyle?.let { style ->
            style.textStyle?.textColorId?.let { textColorId ->
                resolveDynamicColor(
                    textColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    val rawValue = color.toInt()
                    val colorWithAlpha = Color.argb(
                        (100 / 100.0f * 255).toInt(),
                        Color.red(rawValue),
                        Color.green(rawValue),
                        Color.blue(rawValue)
                    )
                    timePickerDialog.timePicker?.hourTextsView?.textColor = colorWithAlpha
                    timePickerDialog.timePicker?.minuteTextsView?.textColor = colorWithAlpha
                }
            }
        }
        val circularViewStyle = SegmentStyleHelper.getItemStyle(
            item,
            listener,
            "ZPlatformCircularView"
        )
        // Circular view segment: the background, made fully opaque, fills the clock circle.
        circularViewStyle?.let { style ->
            style.bgColorId?.let { bgColorId ->
                resolveDynamicColor(
                    bgColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    val rawValue = color.toInt()
                    val colorWithAlpha = Color.argb(
                        (100 / 100.0f * 255).toInt(),
                        Color.red(rawValue),
                        Color.green(rawValue),
                        Color.blue(rawValue)
                    )
                    timePickerDialog.timePicker?.clock?.setCircleViewColor(colorWithAlpha)
                }
            }
        }
        // The gradient is rebuilt from both stored ends whenever either end changes. When both the
        // tint and text colours are set, the second rebuild uses the new start and end together.
        circularViewStyle?.let { style ->
            style.tintColorId?.let { tintColorId ->
                resolveDynamicColor(
                    tintColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.circleStartColor = color.toInt()
                    timePickerDialog.timePicker?.clock?.setCircleGradient(
                        timePickerDialog.circleStartColor,
                        timePickerDialog.circleEndColor
                    )
                    timePickerDialog.timePicker?.clock?.invalidate()
                }
            }
        }
        circularViewStyle?.let { style ->
            style.textStyle?.textColorId?.let { textColorId ->
                resolveDynamicColor(
                    textColorId,
                    listener?.zPlatformThemeData
                )?.let { color ->
                    timePickerDialog.circleEndColor = color.toInt()
                    timePickerDialog.timePicker?.clock?.setCircleGradient(
                        timePickerDialog.circleStartColor,
                        timePickerDialog.circleEndColor
                    )
                    timePickerDialog.timePicker?.clock?.invalidate()
                }
            }
        }
        timePickerDialog.show()
    } else {
        // Date only: sets the year, month and day, and keeps the time of day from when calInstance
        // was created. The string is reported without a time part.
        calInstance.set(year_, month_, day_)
        clickData?.value = Pair(data, calInstance)
        callback(dateString1)
    }
}

/**
 * Wires a click-to-pick flow only for datePicker and dateTimePicker items; for any other input
 * type the view is left unchanged.
 */
fun TextView.bindDateInput(
    item: ZPlatformUIProto.ZPItem,
    recordId: String,
    key: String,
    listener: ZPlatformComponentListener?,
    data: ZPlatformViewData?,
) {
    val item_inputType = item.input.inputType
    if (item_inputType == ZPlatformUIProto.ZPInputType.datePicker || item_inputType == ZPlatformUIProto.ZPInputType.dateTimePicker) {
        if (this is TextInputEditText) {
            // Only a TextInputEditText is turned into a picked (not typed) input here.
            preparePickerInput()
        }
        // The picked string is sent to the bridge's onTextChange with this record id and key. With
        // no listener or bridge, it goes nowhere.
        bindDateClick(
            item,
            listener,
            data
        ) {
            listener?.zPlatformInputActionBridge?.onTextChange(
                recordId,
                key,
                it
            )
        }
    }
}

/**
 * Chooses between picker actions and text callbacks based on the item's input type.
 */
fun TextView.bindTextListeners(
    recordId: String,
    key: String,
    item: ZPlatformUIProto.ZPItem,
    listener: ZPlatformComponentListener?
) {
    val item_inputType = item.input.inputType

    // Picker items get their configured actions instead of text callbacks. A plain TextView that
    // is not a picker gets neither.
    if (item_inputType == ZPlatformUIProto.ZPInputType.picker) {
        ViewVisibilityHelper.applyActions(this, item.actionsList)
    } else if (this is EditText) {
        // Each callback passes the record id and key along with the value, so the bridge can tell
        // which field changed. A null listener or bridge makes every callback do nothing.
        ViewVisibilityHelper.bindInputActions(
            this,
            item.input.returnType,
            onTextChange = { value ->
                listener?.zPlatformInputActionBridge?.onTextChange(
                    recordId,
                    key,
                    value
                )
            },
            onTextSubmit = { value ->
                listener?.zPlatformInputActionBridge?.onTextSubmit(
                    recordId,
                    key,
                    value
                )
            },
            onFocusChange = { hasFocus ->
                listener?.zPlatformInputActionBridge?.onFocusChange(
                    recordId,
                    key,
                    hasFocus
                )
            }
        )
    }
}
