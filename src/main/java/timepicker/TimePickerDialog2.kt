/*
 * Builds and runs a time-picking AlertDialog: the constructor lays out a coloured header with
 * hour, minute, seconds and AM/PM text, a TimePickerDialog3 dial and an OK/Cancel panel, stacked
 * vertically in portrait or side by side in landscape, and later code finds each piece again by
 * its view tag. Dial changes come back through setTime, and the dial asks isSelectable and
 * getValidTime, which check the limits held in selectableTimes. Hardware keys go through
 * KeyListener, which collects digits and AM/PM keys in typedKeys and accepts each one only if it
 * continues a path in keyTree. updateDisplay shows the partial time and applyTypedInput hands it
 * to the dial. Keyboard input needs show() to have run first, because the OK button reference that
 * is enabled and disabled is only looked up there.
 */
package timepicker

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zoho.desk.conversation.carousel.CarouselActionClickDispatcher
import com.zoho.desk.conversation.carousel.CarouselClickDispatcher
import com.zoho.desk.conversation.chat.holder.columnholder.DelegatingClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.SwitchClickListener
import com.zoho.desk.conversation.chat.holder.columnholder.TimePickerClickListener
import com.zoho.desk.ui.datetimepicker.time.TimePoint
import java.text.DateFormatSymbols
import java.util.Locale
import com.zoho.desk.ui.datetimepicker.DimensionUtil

/**
 * The dialog is both the dial's value listener and its validator. Layout, key tree and default
 * colours are built once in init from values that init assigns itself (12-hour mode, seconds on,
 * default locale). Setting is24HourMode or showSeconds afterwards changes how text and typed keys
 * are read, but does not rebuild the key tree or the views.
 */
class TimePickerDialog2(
    context: Context,
    listener: TimePickerDialog2.TimePickerListener?,
    hour: Int,
    minute: Int
) : AlertDialog(context), TimePickerListener2, TimeValidator {

    /**
     * Callback for the confirmed time; within this class it is called only by the ENTER key in
     * KeyListener, with the dial's hours and minutes.
     */
    fun interface TimePickerListener {
        fun onTimeSet(dialog: TimePickerDialog2, hour: Int, minute: Int)
    }

    /**
     * Optional text colours for the OK and Cancel buttons; show() applies them and falls back to
     * accentColor when they are null.
     */
    var okButtonColor: Int? = null
    var cancelButtonColor: Int? = null
    /**
     * Optional background for the DISPLAY_BACKGROUND holder, read only by styleHeader, which falls
     * back to accentColor.
     */
    var displayColor: Int? = null
    var dialogTextColor = 0
    var accentColorOverride: Int? = null
    var secondaryColor: Int? = null

    /**
     * okButton and cancelButton are stored by addButtonPanel and get their labels in
     * updateButtonText. okButtonView and cancelButtonView point to the same buttons but are found
     * by tag in show(). The keyboard code enables and disables OK through okButtonView, so it
     * depends on show() having run.
     */
    var okButton: Button? = null
    var cancelButton: Button? = null
    var cancelButtonView: Button? = null
    var okButtonView: Button? = null

    /**
     * Colour for the dial and the button panel; while it is null, the constructor uses black in
     * night mode and white otherwise, and setPanelColor stores an opaque copy here.
     */
    var panelColor: Int? = null

    /** The clock hands' colour (set by the UI platform's time input). */
    var tintColor: Int? = null
        set(value) {
            // The value is stored first, then the hour, minute and second selector views are
            // recoloured and redrawn; a null colour, or a dialog whose picker is not built yet,
            // only updates the stored value.
            field = value
            val picker = timePicker
            if (value != null && picker != null) {
                for (hand in listOf(picker.hourSelectorView, picker.minuteSelectorView, picker.secondSelectorView)) {
                    hand.color = value
                    hand.invalidate()
                }
            }
        }
    /** The ends of the dial's gradient (ClockView.setCircleGradient). */
    var circleStartColor = Color.LTGRAY
    var circleEndColor = Color.LTGRAY

    /**
     * Time limits (min, max, the selectable list and the disabled list) that isSelectable and
     * getValidTime consult; the reference is fixed but its contents can change, and the
     * constructor already snaps the start time against whatever it holds then.
     */
    val selectableTimes = SelectableTimes()
    /**
     * Locale used for number formatting, AM/PM names, AM/PM key codes and button labels; init
     * reads it while building the AM/PM strings and the key tree, so a later change only reaches
     * later formatting calls.
     */
    var locale: Locale = Locale.getDefault()
    /**
     * True while the user is typing a time with hardware keys; in that mode typedKeys, not the
     * dial, drives the header text.
     */
    var keyboardMode = true
    /**
     * Read once from the configuration in init to choose the portrait or landscape layout;
     * changing it later does not rebuild any view.
     */
    var orientation = Configuration.ORIENTATION_PORTRAIT
    /**
     * Accent colour for the header, time display and buttons; init fills it from the theme before
     * any view is built, and requireAccentColor relies on that.
     */
    var accentColor: Int? = null

    /**
     * Taken from the constructor argument and may be null, in which case ENTER only dismisses the
     * dialog.
     */
    var listener: TimePickerListener? = null
    /**
     * Start time for the dial: init builds it from the constructor's hour and minute with 0
     * seconds, then replaces it with the result of getValidTime.
     */
    var currentTime: TimePoint? = null
    /**
     * Selects 24-hour formatting, hides the AM/PM block and picks the key tree; init sets it to
     * false before anything reads it.
     */
    var is24HourMode = false
    var title: String? = null
    /**
     * Decides how typed digits are read (hour and minute, or hour only) and which key tree is
     * built; init sets it to true.
     */
    var showSeconds = false
    /**
     * String resource ids of the button labels, resolved in the dialog's locale by
     * updateButtonText; init sets both before the button panel is built.
     */
    var okButtonTextRes = 0
    var cancelButtonTextRes = 0

    /**
     * The dial view, found by its TIME_PICKER tag once the layout exists; most methods below
     * dereference it with !!, so they need init to have finished.
     */
    var timePicker: TimePickerDialog3? = null
    var dialogLayout: LinearLayout? = null

    var selectedColor = 0
    var unselectedColorValue = 0
    /** The clock numbers' colour and the colour of the picked number (set by ZDDateUtil). */
    var primaryTextColor = 0
    var onPrimaryTextColor = 0

    /**
     * Only the landscape layout contains a TIME_PICKER_HOLDER view, so this stays null in portrait
     * and setPanelColor skips it there.
     */
    var timePickerHolder: View? = null
    /**
     * Header views found by tag in init. The *_SPACE views exist only in portrait, so they are
     * null in landscape and are always used with safe calls. Each header text change writes both
     * the visible view and its space twin, and the portrait seconds colon is placed after the
     * minute space twin, so that twin's text decides where the colon lands.
     */
    var hourTextView: TextView? = null
    var hourSpaceTextView: TextView? = null
    var minuteSpaceTextView: TextView? = null
    var minuteTextView: TextView? = null
    var secondSpaceTextView: TextView? = null
    var secondTextView: TextView? = null
    var amTextView: TextView? = null
    var pmTextView: TextView? = null
    var amPmHolder: View? = null

    /**
     * Locale AM/PM names from DateFormatSymbols; getAmPmKeyCode dereferences both, so they must be
     * set before the key tree is built, as init does.
     */
    var amString: String? = null
    var pmString: String? = null
    var initialized = false

    /**
     * Text shown for a typed field that has no digits yet ("00" after init), and the character
     * that replaces the padding spaces of "%2d" output in updateDisplay.
     */
    var emptyText: String? = null
    var zeroDigit = '\u0000'

    // For hardware IME input.
    var pmKeyCode = 0
    var amKeyCode = 0

    /**
     * Root of the accepted key sequences; the root matches no key itself, and its children list
     * the keys allowed first.
     */
    var keyTree: KeyNode? = null
    /**
     * Keys typed so far in keyboard mode, oldest first; in 12-hour mode a complete entry ends with
     * the AM or PM key code. Init creates the list only when keyboard mode is off, which is always
     * the case after the constructor sets keyboardMode to false.
     */
    var typedKeys: ArrayList<Int>? = null

    // Node of the tree of key sequences accepted in keyboard mode.
    class KeyNode(vararg keys: Int) {
        val keys: IntArray = keys
        val children: ArrayList<KeyNode> = ArrayList()
    }

    companion object {
        const val NONE = 0
        const val DEFAULT_VALUE = 0
    }

    init {
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            270f,
            this.context.resources.displayMetrics
        ).toInt()
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            250f,
            this.context.resources.displayMetrics
        ).toInt()
        // Fixes the layout choice below; rotating later does not rebuild this dialog.
        orientation = this.context.resources.configuration.orientation
        // accentColor is still null at this point, so the theme's colorAccent is always read.
        // getColor falls back to 0 when the attribute is missing, and the typed array is recycled
        // after use.
        if (accentColor == null) {
            val value = TypedValue()
            val arr = this.context.obtainStyledAttributes(value.data, intArrayOf(android.R.attr.colorAccent))
            accentColor = arr.getColor(0, 0)
            arr.recycle()
        }
        // Lets the window size itself to its content in both directions.
        window!!.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Here listener is the constructor parameter, not the property.
        this.listener = listener
        currentTime = TimePoint(hour, minute, 0)
        // These defaults decide the layout and key tree built below: 12-hour mode, keyboard mode
        // off, an empty title (the header stays hidden), seconds counted in typed input and the
        // platform OK/Cancel labels. timePicker is cleared so that the lookup by tag further down
        // is its only source.
        this.is24HourMode = false
        keyboardMode = false
        title = ""
        showSeconds = true
        okButtonTextRes = android.R.string.ok
        cancelButtonTextRes = android.R.string.cancel
        timePicker = null

        // Root container. The tags set here and in the helpers (DIALOG, DISPLAY_BACKGROUND,
        // TIME_PICKER_HEADER, TIME_PICKER, BUTTON_PANEL and the header text tags) are how the rest
        // of the class finds its views, so renaming a tag means changing every findViewWithTag
        // that uses it.
        val layout = LinearLayout(this.context)
        layout.tag = "DIALOG"
        layout.setBackgroundColor(Color.TRANSPARENT)
        layout.gravity = Gravity.CENTER
        layout.isFocusable = true

        // Portrait stacks header, time display and dial inside one accent-coloured holder, and the
        // button panel is added to the root below that holder.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layout.orientation = LinearLayout.VERTICAL
            val pickerHolder = LinearLayout(this.context)
            pickerHolder.orientation = LinearLayout.VERTICAL
            pickerHolder.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            pickerHolder.setBackgroundColor(requireAccentColor())
            pickerHolder.tag = "DISPLAY_BACKGROUND"
            layout.addView(pickerHolder)

            // Add header in the timepicker
            val headerView = TextView(this.context)
            // The header starts hidden; styleHeader shows it only when title is non-empty.
            headerView.visibility = View.GONE
            headerView.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            headerView.gravity = Gravity.CENTER
            headerView.includeFontPadding = false
            headerView.tag = "TIME_PICKER_HEADER"
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            headerView.setBackgroundColor(requireAccentColor())
            val dpPaddingHeader = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                headerView.context.resources.displayMetrics
            ).toInt()
            headerView.setPadding(dpPaddingHeader, dpPaddingHeader, dpPaddingHeader, dpPaddingHeader)
            pickerHolder.addView(headerView)

            // Adds the TIME_DISPLAY block with the HOUR_TEXT, MINUTE_TEXT, SECOND_TEXT and AM/PM
            // views that init looks up further down.
            addTimeDisplay(pickerHolder)
            // The dial fills the width and can take focus, so the key listener attached to it
            // later receives hardware keys while it is focused.
            val picker = TimePickerDialog3(this.context)
            picker.tag = "TIME_PICKER"
            val timeParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            timeParams.gravity = Gravity.CENTER
            picker.layoutParams = timeParams
            picker.isFocusable = true
            picker.isFocusableInTouchMode = true
            pickerHolder.addView(picker)
            addButtonPanel(layout)
        } else {
            // Landscape puts the time display on the left and a vertical holder with the dial and
            // the button panel on the right, all in one horizontal accent-coloured row.
            layout.orientation = LinearLayout.HORIZONTAL
            layout.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            val pickerHolder = LinearLayout(this.context)
            pickerHolder.orientation = LinearLayout.HORIZONTAL
            pickerHolder.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            pickerHolder.setBackgroundColor(requireAccentColor())
            pickerHolder.tag = "DISPLAY_BACKGROUND"
            layout.addView(pickerHolder)

            // Add header in the timepicker
            val headerView = TextView(this.context)
            headerView.visibility = View.GONE
            val headerParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            headerParam.gravity = Gravity.CENTER
            headerView.layoutParams = headerParam

            headerView.gravity = Gravity.CENTER
            headerView.includeFontPadding = false
            headerView.tag = "TIME_PICKER_HEADER"
            headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            headerView.setBackgroundColor(requireAccentColor())
            val dpPaddingHeader = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                headerView.context.resources.displayMetrics
            ).toInt()
            headerView.setPadding(dpPaddingHeader, dpPaddingHeader, dpPaddingHeader, dpPaddingHeader)
            pickerHolder.addView(headerView)

            addTimeDisplay(pickerHolder)

            val timePickerHolder = LinearLayout(this.context)
            timePickerHolder.orientation = LinearLayout.VERTICAL
            val timePickerHolderParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
            timePickerHolderParams.gravity = Gravity.CENTER
            timePickerHolder.layoutParams = timePickerHolderParams
            timePickerHolder.gravity = Gravity.CENTER
            timePickerHolder.tag = "TIME_PICKER_HOLDER"
            pickerHolder.addView(timePickerHolder)

            // In landscape the dial has layout weight 4 in the vertical holder and the button
            // panel added after it has weight 1, so extra height is shared 4 to 1.
            val picker = TimePickerDialog3(this.context)
            picker.tag = "TIME_PICKER"
            val timeParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 4.toFloat())
            timeParams.gravity = Gravity.CENTER
            picker.layoutParams = timeParams
            picker.setForegroundGravity(Gravity.CENTER)
            picker.isFocusable = true
            picker.isFocusableInTouchMode = true
            timePickerHolder.addView(picker)
            addButtonPanel(timePickerHolder)
        }
        // Kept so that setPanelColor, show() and styleHeader can find tagged views later.
        dialogLayout = layout

        // One listener instance is shared by the root, the header texts and the dial, so a key
        // reaches the same handler whichever of them has focus.
        val keyboardListener = KeyListener()
        layout.setOnKeyListener(keyboardListener)

        // A value of 0 means unset for both header colours, so fully transparent cannot be chosen;
        // the defaults are white for the selected field and white at alpha 127 (about half) for
        // the others.
        if (selectedColor == 0) {
            selectedColor = Color.WHITE
        }
        if (unselectedColorValue == 0) {
            unselectedColorValue = Color.argb(127, 255, 255, 255)
        }

        // Null in portrait, where no view carries this tag.
        timePickerHolder = layout.findViewWithTag<View>("TIME_PICKER_HOLDER")

        // Lookup by tag returns the first match in child order. In landscape both the visible hour
        // text and its transparent "12" placeholder carry HOUR_TEXT, and the visible one is found
        // because it was added first.
        hourTextView = layout.findViewWithTag<TextView>("HOUR_TEXT")
        hourTextView?.setOnKeyListener(keyboardListener)
        hourSpaceTextView = layout.findViewWithTag<TextView>("HOUR_TEXT_SPACE")
        minuteSpaceTextView = layout.findViewWithTag<TextView>("MINUTE_TEXT_SPACE")
        minuteTextView = layout.findViewWithTag<TextView>("MINUTE_TEXT")
        minuteTextView?.setOnKeyListener(keyboardListener)
        secondSpaceTextView = layout.findViewWithTag<TextView>("SECOND_TEXT_SPACE")
        secondTextView = layout.findViewWithTag<TextView>("SECOND_TEXT")
        secondTextView?.setOnKeyListener(keyboardListener)
        amTextView = layout.findViewWithTag<TextView>("AM_TEXT")
        amTextView?.setOnKeyListener(keyboardListener)
        pmTextView = layout.findViewWithTag<TextView>("PM_TEXT")
        pmTextView?.setOnKeyListener(keyboardListener)
        amPmHolder = layout.findViewWithTag<View>("AM_PM_HOLDER")
        // Set up for AM/PM.
        val amPmTexts = DateFormatSymbols(locale).amPmStrings
        amString = amPmTexts[0]
        pmString = amPmTexts[1]

        val existingPicker = timePicker
        if (existingPicker != null) {
            currentTime = TimePoint(existingPicker.hours, timePicker!!.minutes, timePicker!!.seconds)
        }
        // With a null resolution getValidTime applies all of its rules: min/max clamping, the
        // nearest selectable time, and rounding away from disabled times.
        currentTime = getValidTime(currentTime!!, null)

        // Set up the picker
        timePicker = layout.findViewWithTag<TimePickerDialog3>("TIME_PICKER")
        // The dialog receives the dial's value changes through setTime, and the dial's key events
        // go to the shared listener.
        timePicker?.setOnValueSelectedListener(this)
        timePicker?.setOnKeyListener(keyboardListener)

        // The dialog is the validator for both the picker and its clock, so isSelectable and
        // getValidTime decide what can be picked; the dial's own AM/PM is hidden under touch
        // exploration or in 24-hour mode. All of these fields are set before initialize is called
        // with the locale.
        timePicker?.let {
            val time = currentTime!!
            it.validator = this
            it.hideAmPm =
                it.accessibilityManager.isTouchExplorationEnabled || is24HourMode
            val validator = it.validator!!
            val clock: ClockView = it.clock
            clock.validator = validator
            clock.initialized = true
            clock.invalidate()
            it.currentTime = time
            it.initialize(locale, it.hideAmPm)
        }
        // Starts on the hour dial with the header pulse running at once, without the 300 ms delay.
        setCurrentItem(0, false)
        timePicker?.invalidate()
        // Enable listeners on the header.
        hourTextView?.setOnClickListener(SwitchClickListener(3, this))
        // The minute text switches straight to the minute dial with animation; the hour and second
        // texts and the AM/PM holder are handled by listener objects that receive this dialog.
        minuteTextView?.setOnClickListener { setCurrentItem(1, true) }
        secondTextView?.setOnClickListener(TimePickerClickListener(this, 1))
        // Enable listeners on the AM/PM labels.
        if (is24HourMode) {
            amPmHolder?.visibility = View.GONE
        } else {
            val handler: View.OnClickListener = DelegatingClickListener(6, this)
            amTextView?.visibility = View.GONE
            pmTextView?.visibility = View.VISIBLE
            amPmHolder?.setOnClickListener(handler)

            // Update the AM/PM label with the correct strings.
            amTextView?.text = amString
            pmTextView?.text = pmString
            amTextView?.visibility = View.VISIBLE
            setAmPmText(if (!currentTime!!.isAm()) 1 else 0)
        }

        // The seconds field and its colon are hidden whatever showSeconds says; showSeconds still
        // changes how typed digits are read.
        secondTextView?.visibility = View.GONE
        layout.findViewWithTag<View>("SECOND_SEPARATOR")
            .visibility = View.GONE

        // Without seconds, the minute space twin and the main colon are hidden as well.
        if (!showSeconds) {
            minuteSpaceTextView?.visibility = View.GONE
            layout.findViewWithTag<View>("TIME_SEPARATOR")
                .visibility = View.GONE
        }
        // Fills the header from the validated start time; setHourText converts to 12-hour form
        // when needed.
        initialized = true
        setHourText(currentTime!!.hours)
        setMinuteText(currentTime!!.minutes)
        setSecondText(currentTime!!.seconds)
        emptyText = "00"
        zeroDigit = "00"[0]
        // -1 makes getAmPmKeyCode resolve the locale's AM/PM key codes when the tree below asks
        // for them.
        pmKeyCode = -1
        amKeyCode = -1
        // Build the tree of valid key sequences.
        keyTree = KeyNode(*IntArray(0))
        // 24-hour, hour only: two digits forming 00 to 19, or 2 followed by 0 to 3.
        if (!showSeconds && is24HourMode) {
            val firstHourDigit = KeyNode(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1)
            keyTree!!.children.add(firstHourDigit)
            firstHourDigit.children.add(
                KeyNode(
                    KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                    KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                    KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
                )
            )
            val twenty = KeyNode(KeyEvent.KEYCODE_2)
            keyTree!!.children.add(twenty)
            twenty.children.add(
                KeyNode(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3)
            )
        } else if (!showSeconds && !is24HourMode) {
            val amPm = KeyNode(getAmPmKeyCode(0), getAmPmKeyCode(1))
            val one = KeyNode(KeyEvent.KEYCODE_1)
            keyTree!!.children.add(one)
            one.children.add(amPm)
            val tenToTwelve = KeyNode(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2)
            one.children.add(tenToTwelve)
            tenToTwelve.children.add(amPm)
            val otherHour = KeyNode(
                KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            keyTree!!.children.add(otherHour)
            otherHour.children.add(amPm)
        } else if (!is24HourMode) {
            val amPm = KeyNode(getAmPmKeyCode(0), getAmPmKeyCode(1))
            val spareNodes = ArrayList<KeyNode>()
            val spareNode = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            spareNode.children.add(amPm)
            spareNodes.add(spareNode)
            val one = KeyNode(KeyEvent.KEYCODE_1)
            keyTree!!.children.add(one)
            one.children.add(amPm)
            val tenToTwelve = KeyNode(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2)
            one.children.add(tenToTwelve)
            tenToTwelve.children.add(amPm)
            val minuteTens = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5
            )
            tenToTwelve.children.add(minuteTens)
            minuteTens.children.add(amPm)
            val minuteOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            minuteTens.children.add(minuteOnes)
            minuteOnes.children.add(amPm)
            val singleMinute = KeyNode(
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            tenToTwelve.children.add(singleMinute)
            singleMinute.children.add(amPm)
            // After a leading 1, a 3, 4 or 5 starts the minutes, so 1,3,0 then AM reads as 1:30.
            val oneMinuteTens = KeyNode(KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5)
            one.children.add(oneMinuteTens)
            val oneMinuteOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            oneMinuteTens.children.add(oneMinuteOnes)
            oneMinuteOnes.children.add(amPm)
            // A leading 2 to 9 is a one-digit hour: either alone before AM/PM, which checkTypedKey
            // pads to h:00, or followed by exactly two minute digits, as in 7,4,5 then PM for
            // 7:45.
            val otherHour = KeyNode(
                KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5,
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            keyTree!!.children.add(otherHour)
            otherHour.children.add(amPm)
            val otherMinuteTens = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5
            )
            otherHour.children.add(otherMinuteTens)
            val otherMinuteOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            otherMinuteTens.children.add(otherMinuteOnes)
            otherMinuteOnes.children.add(amPm)
        } else {
            val minuteTens = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5
            )
            val minuteOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
                KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7,
                KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            minuteTens.children.add(minuteOnes)
            val hourTens = KeyNode(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1)
            keyTree!!.children.add(hourTens)
            val lowHourOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2,
                KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5
            )
            hourTens.children.add(lowHourOnes)
            lowHourOnes.children.add(minuteTens)
            // A 6 to 9 at this point ends the sequence, so 1,5,7 reads as 1:57.
            val lateDigit = KeyNode(
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            lowHourOnes.children.add(lateDigit)
            val highHourOnes = KeyNode(
                KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            hourTens.children.add(highHourOnes)
            highHourOnes.children.add(minuteTens)
            val twenty = KeyNode(KeyEvent.KEYCODE_2)
            keyTree!!.children.add(twenty)
            val twentyOnes = KeyNode(
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3
            )
            twenty.children.add(twentyOnes)
            twentyOnes.children.add(minuteTens)
            val twentyMinuteTens = KeyNode(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5)
            twenty.children.add(twentyMinuteTens)
            twentyMinuteTens.children.add(minuteOnes)
            val singleHour = KeyNode(
                KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
                KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9
            )
            keyTree!!.children.add(singleHour)
            singleHour.children.add(minuteTens)
        }

        // keyboardMode was set to false above, so only typedKeys is created here; keyboard mode is
        // entered later from KeyListener.
        if (keyboardMode) {
            handleKeyInput(-1)
            hourTextView?.invalidate()
        } else if (typedKeys == null) {
            typedKeys = ArrayList()
        }

        // Applies the title, a darker header shade and the display background colours.
        dialogLayout?.let { styleHeader(it) }

        // The dial and the button panel share one panel colour; panelColor is still null here, so
        // the night-mode default applies until setPanelColor is called.
        val isNightMode = (this.context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        val timePickerPanelColor = panelColor ?: if (isNightMode) Color.BLACK else Color.WHITE
        timePicker?.setBackgroundColor(timePickerPanelColor)
        layout.findViewWithTag<View>("BUTTON_PANEL")?.setBackgroundColor(timePickerPanelColor)
        // Hands the finished layout to AlertDialog as its content view.
        setView(layout)
    }

    /**
     * Builds the right-aligned Cancel and OK row, stores the buttons in cancelButton and okButton,
     * and labels them through updateButtonText, which needs okButtonTextRes and
     * cancelButtonTextRes to be set already. The click handlers are dispatcher objects that
     * receive this dialog.
     */
    fun addButtonPanel(dialogLayout: LinearLayout) {
        val buttonPanel = LinearLayout(dialogLayout.context)
        buttonPanel.tag = "BUTTON_PANEL"
        val buttonLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            1.0f
        )
        buttonLayoutParams.gravity = Gravity.END
        val dpPadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            buttonPanel.context.resources.displayMetrics
        ).toInt()
        buttonPanel.setPadding(dpPadding, dpPadding, dpPadding, dpPadding)
        buttonPanel.layoutParams = buttonLayoutParams
        buttonPanel.gravity = Gravity.END

        val cancelButton = Button(dialogLayout.context)
        cancelButton.tag = "CANCEL_BUTTON"
        // Borderless text buttons: the default background is removed and DimensionUtil adds a
        // selectable one. The accent text colour set here is applied again, possibly overridden,
        // in show().
        cancelButton.setOnClickListener(CarouselClickDispatcher(7, this))
        if (accentColor != null) {
            cancelButton.setTextColor(accentColor!!)
        }
        cancelButton.elevation = 0.0f
        cancelButton.background = null
        DimensionUtil.setSelectableBackground(cancelButton)
        this.cancelButton = cancelButton
        buttonPanel.addView(cancelButton)

        val okButton = Button(dialogLayout.context)
        okButton.tag = "OK_BUTTON"
        okButton.setOnClickListener(CarouselActionClickDispatcher(3, this))
        if (accentColor != null) {
            okButton.setTextColor(accentColor!!)
        }
        okButton.background = null
        DimensionUtil.setSelectableBackground(okButton)
        this.okButton = okButton
        buttonPanel.addView(okButton)

        updateButtonText()
        dialogLayout.addView(buttonPanel)
    }

    /**
     * Adds a typed key if it continues a valid key sequence.
     *
     * @param keyCode the pressed key code.
     * @return <code>true</code> if the keyCode was accepted.
     */
    fun checkTypedKey(keyCode: Int): Boolean {
        // digitCount ends as 4 with seconds and 2 without, because the 6 is always replaced. It
        // caps 24-hour entries and decides when 12-hour entries are padded.
        var digitCount = if (showSeconds) 4 else 6
        if (!showSeconds) {
            digitCount = 2
        }
        // 24-hour input stops at digitCount keys; with seconds, 1,3,0,5 fills it.
        if (is24HourMode && typedKeys!!.size == digitCount) {
            return false
        }
        // In 12-hour mode nothing more is accepted once AM or PM has been typed, because
        // hasValidTypedTime is then true.
        if (is24HourMode || !hasValidTypedTime()) {
            // The key is added first and the whole sequence is then walked from the root; each
            // step takes the first child whose keys contain the typed code, so a miss at any step
            // makes the sequence unreachable.
            typedKeys!!.add(keyCode)
            var node = keyTree
            var reachable = true
            for (typedKey in typedKeys!!) {
                var next: KeyNode? = null
                for (childNode in node!!.children) {
                    if (childNode.keys.contains(typedKey)) {
                        next = childNode
                        break
                    }
                }
                node = next
                if (node == null) {
                    reachable = false
                    break
                }
            }
            // A rejected key is removed again, leaving typedKeys as it was; OK stays disabled when
            // what remains is not a complete time.
            if (!reachable) {
                typedKeys!!.removeAt(typedKeys!!.size - 1)
                if (!hasValidTypedTime()) {
                    okButtonView!!.isEnabled = false
                }
                return false
            }
            // In 12-hour mode a short complete entry gets two 0 keys inserted before the AM/PM
            // key. With seconds (digitCount 4), 2 then AM gives [2, AM] of size 2, which becomes
            // [2, 0, 0, AM] and reads as 2:00; 1,2 then AM becomes 12:00. Hour-only entries are
            // never short enough to be padded. A complete entry enables OK.
            if (hasValidTypedTime()) {
                if (!is24HourMode && typedKeys!!.size <= digitCount - 1) {
                    typedKeys!!.add(typedKeys!!.size - 1, KeyEvent.KEYCODE_0)
                    typedKeys!!.add(typedKeys!!.size - 1, KeyEvent.KEYCODE_0)
                }
                okButtonView!!.isEnabled = true
            }
            return true
        }
        // Returning false leaves typedKeys unchanged.
        return false
    }

    /**
     * Leaves keyboard mode and applies the typed time to the picker.
     *
     * @param allowDismiss whether the display should be refreshed and input re-enabled.
     */
    fun applyTypedInput(allowDismiss: Boolean) {
        // Keyboard mode ends even when nothing was typed.
        keyboardMode = false
        if (typedKeys!!.isNotEmpty()) {
            // parseTypedTime needs the zero flags, but they are not used here.
            val isTypedTimeFullyLegal = arrayOfNulls<Boolean>(3)
            isTypedTimeFullyLegal[0] = false
            isTypedTimeFullyLegal[1] = false
            isTypedTimeFullyLegal[2] = false
            val values = parseTypedTime(isTypedTimeFullyLegal)
            // parseTypedTime always gives 0 seconds. In 12-hour mode the AM/PM choice (index 3)
            // reaches the dial separately, and typedKeys is cleared so the next keyboard entry
            // starts empty.
            timePicker?.setTime(TimePoint(values[0], values[1], values[2]))
            if (!is24HourMode) {
                timePicker!!.setAmOrPm(values[3])
            }
            typedKeys!!.clear()
        }
        // With allowDismiss the header is redrawn from the dial's time and touch input on the dial
        // is turned back on; TAB passes true, while ENTER passes false because it dismisses the
        // dialog right after.
        if (allowDismiss) {
            updateDisplay(false)
            timePicker!!.inputEnabled = true
        }
    }

    // Returns true when the time lies outside the allowed range for the given index.
    override fun isSelectable(hour: Int, time: TimePoint?): Boolean {
        // minResolution is MINUTE with seconds and HOUR without; it decides whether disabled times
        // are checked at hour or at minute level.
        val selectableTimes = selectableTimes
        val minResolution = if (showSeconds) {
            TimePoint.Resolution.MINUTE
        } else {
            TimePoint.Resolution.HOUR
        }
        // A null time counts as allowed.
        if (time == null) {
            return false
        }
        val disabledTimesList = selectableTimes.disabledTimes
        val exclusiveTimesList = selectableTimes.selectableTimes
        val maxTime = selectableTimes.maxTime
        val minTime = selectableTimes.minTime
        when (hour) {
            // Index 0 (hour): the hour must lie from minTime's hour to maxTime's hour. It is then
            // allowed if a neighbouring selectable time (floor or ceiling) falls in the same hour.
            // With no selectable list, it is allowed when there are no disabled times, when checks
            // are not at hour level, or when neither neighbouring disabled time is in that hour.
            // Every other path reaches the final true.
            0 -> if ((minTime == null || minTime.hours <= time.hours)
                && (maxTime == null || maxTime.hours + 1 > time.hours)) {
                if (exclusiveTimesList.isNotEmpty()) {
                    val end = exclusiveTimesList.ceiling(time)
                    val start = exclusiveTimesList.floor(time)
                    if (time.isEqualAt(end, TimePoint.Resolution.HOUR)
                        || time.isEqualAt(start, TimePoint.Resolution.HOUR)) {
                        return false
                    }
                } else {
                    if (disabledTimesList.isEmpty()) {
                        return false
                    }
                    if (minResolution != TimePoint.Resolution.HOUR) {
                        return false
                    }
                    val end = disabledTimesList.ceiling(time)
                    val start = disabledTimesList.floor(time)
                    if (!time.isEqualAt(end, TimePoint.Resolution.HOUR)
                        && !time.isEqualAt(start, TimePoint.Resolution.HOUR)) {
                        return false
                    }
                }
            }
            // Index 1 (minute): min and max are compared in seconds built from hours mod 24 and
            // minutes mod 60, and max is widened by 59 seconds to cover its whole last minute.
            // minTime 9:30 gives 34200, and a time whose toSeconds is below that is disabled;
            // maxTime 17:00 gives 61200 + 59 = 61259.
            1 -> {
                if (minTime != null) {
                    val minTimeSeconds = minTime.minutes % 60 * 60 + minTime.hours % 24 * 3600 + 0
                    if (minTimeSeconds - time.toSeconds() > 0) {
                        return true
                    }
                }
                if (maxTime != null) {
                    val maxTimeSeconds = maxTime.minutes % 60 * 60 + maxTime.hours % 24 * 3600 + 59
                    if (maxTimeSeconds - time.toSeconds() < 0) {
                        return true
                    }
                }
                // A neighbouring selectable time in the same minute allows it. With no selectable
                // list, it is allowed when there are no disabled times, when checks are at hour
                // level, or when no neighbouring disabled time shares its minute.
                if (exclusiveTimesList.isNotEmpty()) {
                    val end = exclusiveTimesList.ceiling(time)
                    val start = exclusiveTimesList.floor(time)
                    if (time.isEqualAt(end, TimePoint.Resolution.MINUTE)
                        || time.isEqualAt(start, TimePoint.Resolution.MINUTE)) {
                        return false
                    }
                } else {
                    if (disabledTimesList.isEmpty()) {
                        return false
                    }
                    if (minResolution != TimePoint.Resolution.MINUTE) {
                        return false
                    }
                    val end = disabledTimesList.ceiling(time)
                    val start = disabledTimesList.floor(time)
                    if (!time.isEqualAt(end, TimePoint.Resolution.MINUTE)
                        && !time.isEqualAt(start, TimePoint.Resolution.MINUTE)) {
                        return false
                    }
                }
            }
            else -> if ((minTime == null || minTime.compareTo(time) <= 0)
                && (maxTime == null || maxTime.compareTo(time) >= 0)) {
                // Full-time check, reached only inside the min/max range: with no selectable list
                // the result is whether the exact time is disabled, and otherwise only an exact
                // member of the selectable list is allowed.
                if (exclusiveTimesList.isEmpty()) {
                    return disabledTimesList.contains(time)
                }
                if (exclusiveTimesList.contains(time)) {
                    return false
                }
            }
        }
        // Out of range, or no rule allowed the time.
        return true
    }

    /**
     * Dial callback that mirrors the new time into the header text and the AM/PM highlight. Each
     * contentDescription assignment replaces the previous one, so the dial ends up described by
     * the seconds value.
     */
    override fun setTime(time: TimePoint?) {
        if (time != null) {
            setHourText(time.hours)
            timePicker!!.contentDescription = "null: ${time.hours}"
            setMinuteText(time.minutes)
            timePicker!!.contentDescription = "null: ${time.minutes}"
            setSecondText(time.seconds)
            timePicker!!.contentDescription = "null: ${time.seconds}"
            if (!is24HourMode) {
                setAmPmText(if (!time.isAm()) 1 else 0)
            }
        }
    }

    // Find the closest valid time given the picker's current state.
    override fun getValidTime(
        time: TimePoint,
        resolution: TimePoint.Resolution?
    ): TimePoint {
        val selectableTimes = selectableTimes
        val minResolution = if (showSeconds) {
            TimePoint.Resolution.MINUTE
        } else {
            TimePoint.Resolution.HOUR
        }
        // Whole-day ends.
        val minTime = selectableTimes.minTime
        // Clamping comes first and ignores the resolution: a time before minTime returns minTime
        // and one after maxTime returns maxTime.
        if (minTime != null && minTime.compareTo(time) > 0) {
            return minTime
        }
        val maxTime = selectableTimes.maxTime
        if (maxTime != null && maxTime.compareTo(time) < 0) {
            return maxTime
        }
        // At SECOND resolution only the range is enforced.
        if (resolution == TimePoint.Resolution.SECOND) {
            return time
        }
        val exclusiveTimesList = selectableTimes.selectableTimes
        // With a selectable list, the result is a member of it near time, or time itself when the
        // resolution rules say the nearest members lie in another hour or minute.
        if (exclusiveTimesList.isNotEmpty()) {
            val start = exclusiveTimesList.floor(time)
            val end = exclusiveTimesList.ceiling(time)
            if (start != null && end != null) {
                // At HOUR resolution the one neighbour that shares time's hour wins; if neither
                // shares it, time stays, and if both do, the nearer is chosen below. If floor
                // gives 9:45 and ceiling 10:15, time 10:05 returns 10:15.
                if (resolution == TimePoint.Resolution.HOUR) {
                    if (start.hours != time.hours && end.hours == time.hours) {
                        return end
                    } else if (start.hours == time.hours && end.hours != time.hours) {
                        return start
                    } else if (start.hours != time.hours && end.hours != time.hours) {
                        return time
                    }
                }
                // At MINUTE resolution the one neighbour matching both hour and minute is
                // returned; time stays when neither matches, and when both match the nearer is
                // chosen below.
                if (resolution == TimePoint.Resolution.MINUTE) {
                    if (start.hours != time.hours && end.hours != time.hours) {
                        return time
                    } else if (start.hours != time.hours && end.hours == time.hours) {
                        return if (end.minutes == time.minutes) {
                            end
                        } else {
                            time
                        }
                    } else if (start.hours == time.hours && end.hours != time.hours) {
                        return if (start.minutes == time.minutes) {
                            start
                        } else {
                            time
                        }
                    } else if (start.minutes != time.minutes && end.minutes == time.minutes) {
                        return end
                    } else if (start.minutes == time.minutes && end.minutes != time.minutes) {
                        return start
                    } else if (start.minutes != time.minutes && end.minutes != time.minutes) {
                        return time
                    }
                }
                // The nearer neighbour by compareTo magnitude, with ties going to end; with a null
                // resolution this is always the result when both neighbours exist.
                return if (Math.abs(time.compareTo(start)) >= Math.abs(time.compareTo(end))) {
                    end
                } else {
                    start
                }
            } else {
                // Only one neighbour exists. With a resolution it is used only if it shares time's
                // hour, and at MINUTE also its minute, otherwise time is kept; with a null
                // resolution it is always used.
                val newTime: TimePoint = start ?: end
                if (resolution != null) {
                    if (newTime.hours != time.hours ||
                        (resolution == TimePoint.Resolution.MINUTE && newTime.minutes != time.minutes)) {
                        return time
                    }
                }
                return newTime
            }
        }
        val disabledTimesList = selectableTimes.disabledTimes
        // Disabled times are consulted only when resolution is null or differs from minResolution;
        // a change at the finest checked unit is returned unchanged.
        if (disabledTimesList.isNotEmpty() && (resolution == null || resolution != minResolution)) {
            if (minResolution == TimePoint.Resolution.SECOND) {
                if (!disabledTimesList.contains(time)) {
                    return time
                }
            } else if (minResolution == TimePoint.Resolution.MINUTE) {
                // With minute-level checks, time is kept unless a neighbouring disabled time
                // shares its minute.
                val end = disabledTimesList.ceiling(time)
                val start = disabledTimesList.floor(time)
                val onMinuteBoundary =
                    time.isEqualAt(end, TimePoint.Resolution.MINUTE) || time.isEqualAt(
                        start, TimePoint.Resolution.MINUTE
                    )
                if (!onMinuteBoundary) {
                    return time
                }
            } else {
                // Hour-level check: time is kept unless a neighbouring disabled time shares its
                // hour.
                if (minResolution != TimePoint.Resolution.HOUR) {
                    return time
                }
                val end = disabledTimesList.ceiling(time)
                val start = disabledTimesList.floor(time)
                val onHourBoundary =
                    time.isEqualAt(end, TimePoint.Resolution.HOUR) || time.isEqualAt(
                        start, TimePoint.Resolution.HOUR
                    )
                if (!onHourBoundary) {
                    return time
                }
            }
            // time sits on a disabled minute or hour; round receives both the requested and the
            // minimum resolution to choose a replacement.
            return selectableTimes.round(time, resolution, minResolution)
        }
        return time
    }

    /**
     * Throws if accentColor is null; init assigns it before the first call.
     */
    fun requireAccentColor(): Int {
        return accentColor!!
    }

    /**
     * Sets the background color of the picker panel.
     */
    fun setPanelColor(color: Int) {
        // The alpha is (100 / 100.0f * 255).toInt() = 255, so the stored colour is an opaque copy
        // of color. The dial and the button panel get that copy, the landscape holder gets color
        // as passed, and before the layout exists only the field is set.
        panelColor = Color.argb((100 / 100.0f * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))
        val layout = dialogLayout
        val panelColor = panelColor
        if (layout != null && panelColor != null) {
            timePicker?.setBackgroundColor(panelColor)
            layout.findViewWithTag<View>("BUTTON_PANEL")?.setBackgroundColor(panelColor)
        }
        timePickerHolder?.setBackgroundColor(color)
        timePicker?.invalidate()
    }

    /**
     * Shows the hour, minute or second picker.
     */
    fun setCurrentItem(index: Int, animate: Boolean) {
        // Only indexes 0 (hour), 1 (minute) and 2 (second) change the dial. Any other index is
        // logged, but the header colouring and the pulse below still run on the second text, with
        // all three fields unselected.
        timePicker?.let { picker ->
            if (index == 0 || index == 1 || index == 2) {
                val lastIndex = picker.currentItemShowing
                picker.currentItemShowing = index
                // When the shown dial changes, a time keeping the same hand angle is computed
                // first: hour h maps to minute h*30/6 (3 gives 15) and minute m to hour m*6*12/360
                // (45 gives 9). The dial is moved to that time, then below to its real time, with
                // a flag saying whether the item changed.
                if (lastIndex != index) {
                    var time = picker.currentTime
                    if (index == 1) {
                        val hour = time.hours
                        time = TimePoint(hour, hour * 30 / 6, time.seconds)
                    } else if (index == 0) {
                        val minute = time.minutes
                        time = TimePoint(minute * 6 * 12 / 360, minute, time.seconds)
                    }
                    picker.updateSelection(time, true, index, false)
                }

                // Only the shown dial's numbers and hand stay visible; the other two are set to
                // alpha 0.
                val hourAlpha = if (index == 0) 1f else 0f
                val minuteAlpha = if (index == 1) 1f else 0f
                val secondAlpha = if (index == 2) 1f else 0f
                picker.hourTextsView.alpha = hourAlpha
                picker.hourSelectorView.alpha = hourAlpha
                picker.minuteTextsView.alpha = minuteAlpha
                picker.minuteSelectorView.alpha = minuteAlpha
                picker.secondTextsView.alpha = secondAlpha
                picker.secondSelectorView.alpha = secondAlpha

                picker.updateSelection(picker.currentTime, true, index, lastIndex != index)
            } else {
                Log.e("ZDRadialPickerLayout", "TimePicker does not support view at index $index")
            }

            // Picks the header field to pulse and gives the dial an accessibility description of
            // its value; in 12-hour mode the hour is taken mod 12, so 15 is read as 3.
            val textView: TextView?
            if (index == 0) {
                val hours = timePicker!!.hours
                val shownHour = if (!is24HourMode) hours % 12 else hours
                timePicker!!.contentDescription = "null: $shownHour"
                textView = hourTextView
            } else if (index == 1) {
                val minutes = timePicker!!.minutes
                timePicker!!.contentDescription = "null: $minutes"
                textView = minuteTextView
            } else {
                val seconds = timePicker!!.seconds
                timePicker!!.contentDescription = "null: $seconds"
                textView = secondTextView
            }
            // The shown field gets selectedColor and the other two unselectedColorValue.
            val hourColor = if (index == 0) selectedColor else unselectedColorValue
            val minuteColor = if (index == 1) selectedColor else unselectedColorValue
            val secondColor = if (index == 2) selectedColor else unselectedColorValue
            hourTextView?.setTextColor(hourColor)
            minuteTextView?.setTextColor(minuteColor)
            secondTextView?.setTextColor(secondColor)

            // A pulse on the chosen header text: scale 1, then 0.85 at 27.5%, 1.1 at 69% and 1 at
            // the end, over 544 ms, started after 300 ms when animate is true.
            val start = Keyframe.ofFloat(0.0f, 1.0f)
            val shrink = Keyframe.ofFloat(0.275f, 0.85f)
            val grow = Keyframe.ofFloat(0.69f, 1.1f)
            val end = Keyframe.ofFloat(1.0f, 1.0f)
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                textView,
                PropertyValuesHolder.ofKeyframe("scaleX", start, shrink, grow, end),
                PropertyValuesHolder.ofKeyframe("scaleY", start, shrink, grow, end)
            )
            animator.duration = 544
            if (animate) {
                animator.startDelay = 300L
            }
            animator.start()
        }
    }

    /**
     * Enters keyboard mode if the picker accepts it and the key is valid.
     *
     * @param keyCode the pressed key code, or -1 to start without a key.
     */
    fun handleKeyInput(keyCode: Int) {
        // Keyboard entry is refused while the user is touching the dial. Otherwise touch input on
        // the dial is switched off first and stays off even if the key is then rejected.
        val picker = timePicker!!
        val inputDisabled: Boolean
        if (picker.isTouching) {
            inputDisabled = false
        } else {
            picker.inputEnabled = false
            inputDisabled = true
        }
        // -1 enters keyboard mode without a key. OK is disabled, and updateDisplay(false) then
        // shows the typed digits; with no typed keys it shows the dial's time and enables OK
        // again. okButtonView is set in show(), so this needs the dialog to be shown.
        if (inputDisabled && (keyCode == -1 || checkTypedKey(keyCode))) {
            keyboardMode = true
            okButtonView!!.isEnabled = false
            updateDisplay(false)
        }
    }

    override fun show() {
        // The buttons are looked up only after super.show(); every okButtonView!! elsewhere
        // depends on this. Custom button colours take priority over accentColor.
        super.show()
        okButtonView = dialogLayout?.findViewWithTag("OK_BUTTON")
        cancelButtonView = dialogLayout?.findViewWithTag("CANCEL_BUTTON")
        val textColor = okButtonColor ?: accentColor
        if (textColor != null) {
            okButtonView?.setTextColor(textColor)
        }
        val textColorCancel = cancelButtonColor ?: accentColor
        if (textColorCancel != null) {
            cancelButtonView?.setTextColor(textColorCancel)
        }
    }

    /**
     * Both overrides have empty bodies, so listeners passed to them are neither stored nor called.
     */
    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
    }

    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
    }

    /**
     * Update the hours, minutes, and seconds Strings
     */
    fun updateDisplay(allowEmptyDisplay: Boolean) {
        // With nothing typed and an empty display not allowed, the header follows the dial: hours
        // below 12 give AM and the rest PM, the shown item is selected again with animation, and
        // OK is enabled.
        if (!allowEmptyDisplay && typedKeys!!.isEmpty()) {
            val hour = timePicker!!.hours
            val minute = timePicker!!.minutes
            val second = timePicker!!.seconds
            setHourText(hour)
            setMinuteText(minute)
            setSecondText(second)
            if (!is24HourMode) {
                setAmPmText(if (hour >= 12) 1 else 0)
            }
            setCurrentItem(timePicker!!.currentItemShowing, true)
            okButtonView!!.isEnabled = true
            return
        }
        // Otherwise the typed digits are shown. A field whose tens digit was typed as 0 uses
        // "%02d" and the others "%2d", and padding spaces become zeroDigit, so a typed 5 and 05
        // both show 05. A field with no digits (-1) shows emptyText, so 24-hour keys 1,3 show hour
        // 00 and minute 13.
        val isTypedTimeFullyLegal = arrayOfNulls<Boolean>(3)
        isTypedTimeFullyLegal[0] = false
        isTypedTimeFullyLegal[1] = false
        isTypedTimeFullyLegal[2] = false

        val values = parseTypedTime(isTypedTimeFullyLegal)
        val hourFormat: String = if (isTypedTimeFullyLegal[0]!!) "%02d" else "%2d"
        val minuteFormat: String = if (isTypedTimeFullyLegal[1]!!) "%02d" else "%2d"
        val secondFormat: String = if (isTypedTimeFullyLegal[2]!!) "%02d" else "%2d"
        val hourStr: String?
        val minuteStr: String?
        val secondStr: String?
        hourStr = if (values[0] == -1) {
            emptyText
        } else {
            String.format(hourFormat, values[0]).replace(' ', zeroDigit)
        }
        minuteStr = if (values[1] == -1) {
            emptyText
        } else {
            String.format(minuteFormat, values[1]).replace(' ', zeroDigit)
        }
        secondStr = if (values[2] == -1) {
            emptyText
        } else {
            String.format(secondFormat, values[2]).replace(' ', zeroDigit)
        }

        // Every typed field is drawn unselected. In 12-hour mode values[3] is -1 until AM/PM is
        // typed, and setAmPmText highlights PM for any value other than 0.
        hourTextView!!.text = hourStr
        hourSpaceTextView?.text = hourStr
        hourTextView!!.setTextColor(unselectedColorValue)
        minuteTextView!!.text = minuteStr
        minuteSpaceTextView?.text = minuteStr
        minuteTextView!!.setTextColor(unselectedColorValue)
        secondTextView!!.text = secondStr
        secondSpaceTextView?.text = secondStr
        secondTextView!!.setTextColor(unselectedColorValue)
        if (!is24HourMode) {
            setAmPmText(values[3])
        }
    }

    /**
     * Get the currently-entered time, as integer values of the hours and minutes typed.
     *
     * @param enteredZeros Receives whether a leading zero was typed for the hour and minute.
     * @return An array with [0] = hours, [1] = minutes, [2] = seconds, [3] = AM/PM.
     */
    fun parseTypedTime(enteredZeros: Array<Boolean?>): IntArray {
        var hour = -1
        val amOrPm: Int
        val startIndex: Int
        // In 12-hour mode a valid entry means an AM/PM key was typed, and because no key is
        // accepted after it, it is the last key; reading then starts at i = 2, otherwise at 1.
        if (!is24HourMode && hasValidTypedTime()) {
            val keyAmOrPm = typedKeys!![typedKeys!!.size - 1]
            amOrPm = if (keyAmOrPm == getAmPmKeyCode(0)) {
                0
            } else if (keyAmOrPm == getAmPmKeyCode(1)) {
                1
            } else {
                -1
            }
            startIndex = 2
        } else {
            amOrPm = -1
            startIndex = 1
        }
        val size = typedKeys!!.size
        var minute = -1
        // Digits are read backwards, typedKeys[size - i] for i from startIndex to size; non-digit
        // keys read as -1, and fewer keys than startIndex give an empty loop.
        for (i in startIndex..size) {
            val key = typedKeys!![typedKeys!!.size - i]
            val value = when (key) {
                KeyEvent.KEYCODE_0 -> 0
                KeyEvent.KEYCODE_1 -> 1
                KeyEvent.KEYCODE_2 -> 2
                KeyEvent.KEYCODE_3 -> 3
                KeyEvent.KEYCODE_4 -> 4
                KeyEvent.KEYCODE_5 -> 5
                KeyEvent.KEYCODE_6 -> 6
                KeyEvent.KEYCODE_7 -> 7
                KeyEvent.KEYCODE_8 -> 8
                KeyEvent.KEYCODE_9 -> 9
                else -> -1
            }
            // With seconds, the last two digits are the minute (ones, then tens) and the two
            // before them the hour; without, the last two digits are the hour and minute stays -1.
            // For 24-hour keys 1,3,0,5: i=1 gives minute 5, i=2 tens 0 (flagged), i=3 hour 3, i=4
            // tens 1, so 13:05. Seconds are always 0.
            if (showSeconds) {
                if (i == startIndex) {
                    minute = value
                } else if (i == startIndex + 1) {
                    minute += value * 10
                    if (value == 0) {
                        enteredZeros[1] = true
                    }
                } else if (i == startIndex + 2) {
                    hour = value
                } else if (i == startIndex + 3) {
                    hour = value * 10 + hour
                    if (value == 0) {
                        enteredZeros[0] = true
                    }
                }
            } else {
                if (i == startIndex) {
                    hour = value
                } else if (i == startIndex + 1) {
                    hour = value * 10 + hour
                    if (value == 0) {
                        enteredZeros[0] = true
                    }
                }
            }
        }
        return intArrayOf(hour, minute, 0, amOrPm)
    }

    /**
     * Check if the time entered by the user into the picker is a valid time.
     */
    fun hasValidTypedTime(): Boolean {
        // 24-hour: complete once the hour is known and minute and second lie in 0..59, which needs
        // at least three digits, as in 1,3,0 for 1:30.
        if (is24HourMode) {
            val isTypedTimeFullyLegal = arrayOfNulls<Boolean>(3)
            isTypedTimeFullyLegal[0] = false
            isTypedTimeFullyLegal[1] = false
            isTypedTimeFullyLegal[2] = false

            val values = parseTypedTime(isTypedTimeFullyLegal)
            return values[0] >= 0 && values[1] in 0..59 && values[2] in 0..59
        }
        // In 12 hour mode the time is complete once AM or PM was typed.
        return typedKeys!!.contains(getAmPmKeyCode(0)) || typedKeys!!.contains(
            getAmPmKeyCode(1)
        )
    }

    /**
     * Gets the keycode value for AM (0) and PM (1) in the current language.
     */
    fun getAmPmKeyCode(amOrPm: Int): Int {
        // The lookup runs while either code is -1, so a failed lookup is tried again on the next
        // call. The lowercased AM and PM names are compared character by character, and the first
        // differing pair is mapped through the virtual keyboard's KeyCharacterMap; for "am" and
        // "pm" that pair is a and p, giving KEYCODE_A and KEYCODE_P.
        if (amKeyCode == -1 || pmKeyCode == -1) {
            // Find the first character in the AM/PM text that is unique.
            val c = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD)
            var amChar: Char
            var pmChar: Char
            for (i in 0 until Math.max(amString!!.length, pmString!!.length)) {
                amChar = amString!!.lowercase(locale)[i]
                pmChar = pmString!!.lowercase(locale)[i]
                if (amChar != pmChar) {
                    val events = c.getEvents(charArrayOf(amChar, pmChar))
                    // There should be 4 events: a down and up for both
                    // AM and PM keys.
                    if (events != null && events.size == 4) {
                        // events[0] is the down event of the AM character's key and events[2] that
                        // of the PM character's key.
                        amKeyCode = events[0].keyCode
                        pmKeyCode = events[2].keyCode
                    } else {
                        Log.e("TimePickerDialog", "Unable to find keycodes for AM and PM.")
                    }
                    break
                }
            }
        }
        // Any argument other than 0 or 1 gives -1.
        return if (amOrPm == 0) {
            amKeyCode
        } else if (amOrPm == 1) {
            pmKeyCode
        } else {
            -1
        }
    }

    /**
     * Resolves okButtonTextRes and cancelButtonTextRes through a Resources object built from the
     * app's assets and the context configuration with locale applied, so the labels follow the
     * dialog's locale; buttons that do not exist yet are skipped.
     */
    fun updateButtonText() {
        val configuration = context.resources.configuration
        configuration.setLocale(locale)
        val metrics = DisplayMetrics()
        val resources = Resources(context.assets, metrics, configuration)
        val stringOK = resources.getString(okButtonTextRes)
        okButton?.text = stringOK
        val stringCancel = resources.getString(cancelButtonTextRes)
        cancelButton?.text = stringCancel
    }

    /**
     * 24-hour: two digits, so 7 becomes "07". 12-hour: hour mod 12 with 0 shown as 12 and no
     * padding, so 0 gives "12", 13 gives "1" and 12 gives "12". Digits follow locale, and the
     * space twin gets the same text.
     */
    fun setHourText(value: Int) {
        var hour = value
        val format: String
        if (is24HourMode) {
            format = "%02d"
        } else {
            hour %= 12
            format = "%d"
            if (hour == 0) {
                hour = 12
            }
        }
        val text = String.format(locale, format, hour)
        hourTextView!!.visibility = View.VISIBLE
        hourTextView!!.text = text
        hourSpaceTextView?.visibility = View.VISIBLE
        hourSpaceTextView?.text = text
    }

    fun setMinuteText(value: Int) {
        // 60 wraps to 0, and the value is zero-padded to two digits in the dialog's locale, so 7
        // becomes "07".
        val minute = if (value == 60) 0 else value
        val text = String.format(locale, "%02d", minute)
        minuteTextView!!.visibility = View.VISIBLE
        minuteTextView!!.text = text
        minuteSpaceTextView?.visibility = View.VISIBLE
        minuteSpaceTextView?.text = text
    }

    fun setSecondText(value: Int) {
        // Same rule as for minutes, but visibility is left alone because init hides the seconds
        // field.
        val second = if (value == 60) 0 else value
        val text = String.format(locale, "%02d", second)
        secondTextView!!.text = text
        secondSpaceTextView?.text = text
    }

    fun setAmPmText(amOrPm: Int) {
        // The locale's AM/PM names are read again on every call, so a locale change shows on the
        // next call; 0 highlights AM and any other value PM.
        val amPmTexts = DateFormatSymbols(locale).amPmStrings
        amString = amPmTexts[0]
        pmString = amPmTexts[1]
        amTextView?.text = amString
        pmTextView?.text = pmString
        if (amOrPm == 0) {
            amTextView!!.setTextColor(selectedColor)
            pmTextView!!.setTextColor(unselectedColorValue)
        } else {
            amTextView!!.setTextColor(unselectedColorValue)
            pmTextView!!.setTextColor(selectedColor)
        }
    }

    /**
     * Styles the header and background of the static views.
     */
    fun styleHeader(dialogLayout: View) {
        val header = dialogLayout.findViewWithTag<TextView>("TIME_PICKER_HEADER")
        val title = this.title
        // The header becomes visible only for a non-empty title; with the empty title set in init
        // it stays hidden.
        if (title != null && title.isNotEmpty()) {
            header.visibility = View.VISIBLE
            header.text = this.title
        }
        // The header background is the accent colour with its HSV value scaled by 0.8 (1.0 becomes
        // 0.8). The display holder uses displayColor or the accent colour, and TIME_DISPLAY uses
        // the accent colour; nothing is recoloured while accentColor is null.
        accentColor?.let { accentColor ->
            val hsv = floatArrayOf(0f, 0f, 0f)
            Color.colorToHSV(accentColor, hsv)
            hsv[2] *= 0.8f
            header.setBackgroundColor(Color.HSVToColor(hsv))
            val displayColor = displayColor ?: accentColor
            dialogLayout.findViewWithTag<View>("DISPLAY_BACKGROUND").setBackgroundColor(displayColor)
            dialogLayout.findViewWithTag<View>("TIME_DISPLAY").setBackgroundColor(accentColor)
        }
    }

    /**
     * Builds the TIME_DISPLAY block and its tagged children for the current orientation, adds it
     * to parent, and finishes the shared PM label after the branch. The tags are the contract with
     * init, which looks each view up afterwards.
     */
    fun addTimeDisplay(parent: LinearLayout) {
        val amPmHolder: LinearLayout
        val pmText: TextView
        val pmTextParams: LinearLayout.LayoutParams
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait: a 96 dp RelativeLayout centred on the TIME_SEPARATOR colon. Hour views sit
            // at its start and minute views at its end, followed in a chain by the seconds colon,
            // the seconds text and the AM/PM holder.
            val height = DimensionUtil.dp(96, parent.context)
            val timeDisplay = RelativeLayout(parent.context)
            timeDisplay.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                height).apply {
                gravity = Gravity.CENTER
            }
            timeDisplay.setBackgroundColor(requireAccentColor())
            timeDisplay.clipChildren = false
            timeDisplay.tag = "TIME_DISPLAY"
            parent.addView(timeDisplay)

            val centerViewId = View.generateViewId()
            val hourSpaceId = View.generateViewId()
            val hourHolderId = View.generateViewId()
            val separatorId = View.generateViewId()
            val minuteSpaceId = View.generateViewId()
            val minuteHolderId = View.generateViewId()
            val secondSeparatorId = View.generateViewId()
            val secondSpaceId = View.generateViewId()
            val secondTextId = View.generateViewId()
            val amPmHolderId = View.generateViewId()

            // A 1 dp invisible marker at the exact centre, hidden from accessibility.
            val invisibleView = View(parent.context)
            invisibleView.id = centerViewId
            invisibleView.layoutParams = RelativeLayout.LayoutParams(
                DimensionUtil.dp(1, invisibleView.context),
                DimensionUtil.dp(1, invisibleView.context)).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            }
            invisibleView.visibility = View.INVISIBLE
            invisibleView.tag = "CENTER_VIEW"
            invisibleView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            timeDisplay.addView(invisibleView)

            // Twin of the hour text at the same position and size, with transparent text kept in
            // step by setHourText and updateDisplay, and hidden from accessibility.
            val tHourSpace = TextView(parent.context)
            tHourSpace.id = hourSpaceId
            tHourSpace.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.START_OF, separatorId)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tHourSpace.tag = "HOUR_TEXT_SPACE"
            tHourSpace.visibility = View.INVISIBLE
            tHourSpace.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            tHourSpace.setTextColor(Color.TRANSPARENT)
            tHourSpace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            timeDisplay.addView(tHourSpace)

            // FrameLayout for the real hour text. Clipping is off here and on timeDisplay, which
            // lets the 1.1 scale pulse from setCurrentItem draw outside the text's bounds.
            val tHourHolder = FrameLayout(parent.context)
            tHourHolder.id = hourHolderId
            tHourHolder.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.START_OF, separatorId)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tHourHolder.setBackgroundColor(Color.TRANSPARENT)
            tHourHolder.tag = "HOUR_TEXT_HOLDER"
            tHourHolder.clipChildren = false
            timeDisplay.addView(tHourHolder)

            val tHour = TextView(parent.context, null)
            tHour.gravity = Gravity.CENTER_HORIZONTAL
            tHour.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            tHour.setBackgroundColor(Color.TRANSPARENT)
            tHour.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tHour.tag = "HOUR_TEXT"
            tHourHolder.addView(tHour)

            // The colon is centred in the parent and anchors both halves of the time; its text is
            // white at alpha 117.
            val tColon = TextView(parent.context)
            tColon.id = separatorId
            tColon.text = ":"
            tColon.tag = "TIME_SEPARATOR"
            val sideSize = DimensionUtil.dp(4, tColon.context)
            tColon.setPaddingRelative(sideSize, 0, sideSize, 0)
            tColon.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tColon.setTextColor(Color.argb(117, 255, 255, 255))
            tColon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tColon.setBackgroundColor(Color.TRANSPARENT)
            tColon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            timeDisplay.addView(tColon)

            val tMinuteSpace = TextView(parent.context)
            tMinuteSpace.id = minuteSpaceId
            tMinuteSpace.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.END_OF, separatorId)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tMinuteSpace.tag = "MINUTE_TEXT_SPACE"
            tMinuteSpace.visibility = View.INVISIBLE
            tMinuteSpace.setTextColor(Color.TRANSPARENT)
            tMinuteSpace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tMinuteSpace.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            timeDisplay.addView(tMinuteSpace)

            val tMinuteHolder = FrameLayout(parent.context)
            tMinuteHolder.id = minuteHolderId
            tMinuteHolder.layoutParams =
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.END_OF, separatorId)
                    addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                }
            tMinuteHolder.setBackgroundColor(Color.TRANSPARENT)
            tMinuteHolder.tag = "MINUTE_TEXT_HOLDER"
            tMinuteHolder.clipChildren = false
            timeDisplay.addView(tMinuteHolder)

            val tMinute = TextView(parent.context, null)
            tMinute.gravity = Gravity.CENTER_HORIZONTAL
            tMinute.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            tMinute.setBackgroundColor(Color.TRANSPARENT)
            tMinute.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tMinute.tag = "MINUTE_TEXT"
            tMinuteHolder.addView(tMinute)

            // The seconds colon follows the minute space twin, so the minute text's width
            // positions it; init hides this colon and the seconds text.
            val tSecondColon = TextView(parent.context)
            tSecondColon.id = secondSeparatorId
            tSecondColon.text = ":"
            tSecondColon.tag = "SECOND_SEPARATOR"
            val sideSize2 = DimensionUtil.dp(4, tSecondColon.context)
            tSecondColon.setPaddingRelative(sideSize2, 0, sideSize2, 0)
            tSecondColon.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.END_OF, minuteSpaceId)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tSecondColon.setBackgroundColor(Color.TRANSPARENT)
            tSecondColon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            tSecondColon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            timeDisplay.addView(tSecondColon)

            val tSecondSpace = TextView(parent.context)
            tSecondSpace.id = secondSpaceId
            tSecondSpace.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.END_OF, secondSeparatorId)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
            }
            tSecondSpace.tag = "SECOND_TEXT_SPACE"
            tSecondSpace.visibility = View.INVISIBLE
            tSecondSpace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            tSecondSpace.setBackgroundColor(Color.TRANSPARENT)
            tSecondSpace.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            timeDisplay.addView(tSecondSpace)

            // Smaller 30 sp seconds text placed after the seconds colon on the main colon's
            // baseline.
            val tSecond = TextView(parent.context, null)
            tSecond.id = secondTextId
            tSecond.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            val tSecondLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            tSecond.gravity = Gravity.CENTER
            tSecondLayoutParams.addRule(RelativeLayout.END_OF, secondSeparatorId)
            tSecondLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, separatorId)
            tSecond.layoutParams = tSecondLayoutParams
            tSecond.tag = "SECOND_TEXT"
            tSecond.gravity = Gravity.CENTER_HORIZONTAL
            tSecond.setBackgroundColor(Color.TRANSPARENT)
            timeDisplay.addView(tSecond)

            // AM/PM holder after the seconds text, on the colon's baseline; its vertical pair of
            // labels is finished after the branch.
            amPmHolder = LinearLayout(parent.context)
            amPmHolder.id = amPmHolderId
            amPmHolder.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.END_OF, secondTextId)
                addRule(RelativeLayout.ALIGN_BASELINE, separatorId)
            }
            amPmHolder.setBackgroundColor(Color.TRANSPARENT)
            amPmHolder.tag = "AM_PM_HOLDER"
            amPmHolder.orientation = LinearLayout.VERTICAL
            timeDisplay.addView(amPmHolder)

            // "AM" and "PM" are placeholders; init replaces them with the locale's names.
            val amText = TextView(parent.context)
            amText.tag = "AM_TEXT"
            amText.text = "AM"
            val amParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            amParams.setMargins(0, DimensionUtil.dp(6, amText.context), 0, 0)
            amText.layoutParams = amParams
            val sideSizeAm = DimensionUtil.dp(6, amText.context)
            amText.setPadding(sideSizeAm, 0, sideSizeAm, 0)
            amText.isAllCaps = true
            amText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            amText.setTypeface(null, Typeface.BOLD)
            amText.setBackgroundColor(Color.TRANSPARENT)
            amText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            amPmHolder.addView(amText)

            pmText = TextView(parent.context)
            pmText.tag = "PM_TEXT"
            pmText.text = "PM"
            val sideSizePm = DimensionUtil.dp(6, pmText.context)
            pmText.setPadding(sideSizePm, 0, sideSizePm, 0)
            pmText.isAllCaps = true
            pmTextParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        } else {
            // Landscape: a vertical LinearLayout holding a horizontal row of hour, colon, minute
            // and hidden seconds views, with the AM/PM holder below the row.
            val timeDisplay = LinearLayout(parent.context)
            timeDisplay.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
            timeDisplay.gravity = Gravity.CENTER
            timeDisplay.orientation = LinearLayout.VERTICAL
            timeDisplay.setBackgroundColor(requireAccentColor())
            timeDisplay.clipChildren = false
            timeDisplay.tag = "TIME_DISPLAY"
            parent.addView(timeDisplay)

            val hourHolderId = View.generateViewId()
            val separatorId = View.generateViewId()
            val anchorId = View.generateViewId()
            val minuteHolderId = View.generateViewId()
            val secondSeparatorId = View.generateViewId()
            val secondTextId = View.generateViewId()
            val amPmHolderId = View.generateViewId()

            val ll = LinearLayout(parent.context)
            ll.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            val llPadding = DimensionUtil.dp(8, ll.context)
            ll.setPadding(llPadding, 0, llPadding, 0)
            timeDisplay.addView(ll)

            val tHourLand = FrameLayout(parent.context)
            tHourLand.id = hourHolderId
            tHourLand.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            tHourLand.setBackgroundColor(Color.TRANSPARENT)
            tHourLand.tag = "HOUR_TEXT_HOLDER"
            tHourLand.clipChildren = false
            ll.addView(tHourLand)

            val tHourTextViewLand = TextView(parent.context, null)
            tHourTextViewLand.gravity = Gravity.CENTER_HORIZONTAL
            tHourTextViewLand.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END
            }
            tHourTextViewLand.setBackgroundColor(Color.TRANSPARENT)
            tHourTextViewLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tHourTextViewLand.tag = "HOUR_TEXT"
            tHourLand.addView(tHourTextViewLand)

            // Transparent "12" in the same frame as the hour text, so the frame is at least as
            // wide as "12" at 54 sp. It also carries the HOUR_TEXT tag, but lookups find the
            // visible text first because that was added first.
            val tHourTextViewSpaceLand = TextView(parent.context, null)
            tHourTextViewSpaceLand.gravity = Gravity.CENTER_HORIZONTAL
            tHourTextViewSpaceLand.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            tHourTextViewSpaceLand.text = "12"
            tHourTextViewSpaceLand.setTextColor(Color.TRANSPARENT)
            tHourTextViewSpaceLand.setBackgroundColor(Color.TRANSPARENT)
            tHourTextViewSpaceLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tHourTextViewSpaceLand.tag = "HOUR_TEXT"
            tHourLand.addView(tHourTextViewSpaceLand)

            val tMiddleTextViewLand = TextView(parent.context)
            tMiddleTextViewLand.id = separatorId
            tMiddleTextViewLand.text = ":"
            tMiddleTextViewLand.tag = "TIME_SEPARATOR"
            val horDpPaddingMiddleLand = DimensionUtil.dp(4, tMiddleTextViewLand.context)
            tMiddleTextViewLand.setPaddingRelative(horDpPaddingMiddleLand, 0, horDpPaddingMiddleLand, 0)
            tMiddleTextViewLand.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            tMiddleTextViewLand.setTextColor(Color.argb(117, 255, 255, 255))
            tMiddleTextViewLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tMiddleTextViewLand.setBackgroundColor(Color.TRANSPARENT)
            tMiddleTextViewLand.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            ll.addView(tMiddleTextViewLand)

            val tMinuteHolder = FrameLayout(parent.context)
            tMinuteHolder.id = minuteHolderId
            tMinuteHolder.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            tMinuteHolder.setBackgroundColor(Color.TRANSPARENT)
            tMinuteHolder.tag = "MINUTE_TEXT_HOLDER"
            tMinuteHolder.clipChildren = false
            ll.addView(tMinuteHolder)

            val tMinuteTextView = TextView(parent.context, null)
            tMinuteTextView.gravity = Gravity.CENTER_HORIZONTAL
            tMinuteTextView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            tMinuteTextView.setBackgroundColor(Color.TRANSPARENT)
            tMinuteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            tMinuteTextView.tag = "MINUTE_TEXT"
            tMinuteHolder.addView(tMinuteTextView)

            val tMiddleRightTextViewLand = TextView(parent.context)
            tMiddleRightTextViewLand.id = secondSeparatorId
            tMiddleRightTextViewLand.text = ":"
            tMiddleRightTextViewLand.tag = "SECOND_SEPARATOR"
            // The seconds colon and text start GONE here, and init keeps them hidden.
            tMiddleRightTextViewLand.visibility = View.GONE
            val horDpPaddingMiddleRightLand = DimensionUtil.dp(4, tMiddleRightTextViewLand.context)
            tMiddleRightTextViewLand.setPaddingRelative(horDpPaddingMiddleRightLand, 0, horDpPaddingMiddleRightLand, 0)
            tMiddleRightTextViewLand.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.END_OF, anchorId)
                addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            }
            tMiddleRightTextViewLand.setBackgroundColor(Color.TRANSPARENT)
            tMiddleRightTextViewLand.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            tMiddleRightTextViewLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 54f)
            ll.addView(tMiddleRightTextViewLand)

            val tSecondTextViewLand = TextView(parent.context, null)
            tSecondTextViewLand.id = secondTextId
            tSecondTextViewLand.visibility = View.GONE
            tSecondTextViewLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30f)
            val tSecondLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            tSecondTextViewLand.gravity = Gravity.CENTER
            tSecondLayoutParams.addRule(RelativeLayout.END_OF, secondSeparatorId)
            tSecondLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, separatorId)
            tSecondTextViewLand.layoutParams = tSecondLayoutParams
            tSecondTextViewLand.tag = "SECOND_TEXT"
            tSecondTextViewLand.gravity = Gravity.CENTER_HORIZONTAL
            tSecondTextViewLand.setBackgroundColor(Color.TRANSPARENT)
            ll.addView(tSecondTextViewLand)

            // The AM/PM holder sits below the time row in this vertical layout.
            amPmHolder = LinearLayout(parent.context)
            amPmHolder.id = amPmHolderId
            amPmHolder.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
            amPmHolder.setBackgroundColor(Color.TRANSPARENT)
            amPmHolder.tag = "AM_PM_HOLDER"
            amPmHolder.orientation = LinearLayout.VERTICAL
            timeDisplay.addView(amPmHolder)

            val amTextLand = TextView(parent.context)
            amTextLand.tag = "AM_TEXT"
            amTextLand.text = "AM"
            val amParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            amParams.setMargins(0, DimensionUtil.dp(6, amTextLand.context), 0, 0)
            amTextLand.layoutParams = amParams
            val dpPadding = DimensionUtil.dp(6, amTextLand.context)
            amTextLand.setPadding(dpPadding, 0, dpPadding, 0)
            amTextLand.isAllCaps = true
            amTextLand.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            amTextLand.setTypeface(null, Typeface.BOLD)
            amTextLand.setBackgroundColor(Color.TRANSPARENT)
            amTextLand.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            amPmHolder.addView(amTextLand)

            pmText = TextView(parent.context)
            pmText.tag = "PM_TEXT"
            pmText.text = "PM"
            val pmPadding = DimensionUtil.dp(6, pmText.context)
            pmText.setPadding(pmPadding, 0, pmPadding, 0)
            pmText.isAllCaps = true
            pmTextParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        }
        // PM label setup shared by both layouts: 6 dp top margin, 16 sp bold, transparent
        // background and hidden from accessibility.
        pmTextParams.setMargins(0, DimensionUtil.dp(6, pmText.context), 0, 0)
        pmText.layoutParams = pmTextParams
        pmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        pmText.setTypeface(null, Typeface.BOLD)
        pmText.setBackgroundColor(Color.TRANSPARENT)
        pmText.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        amPmHolder.addView(pmText)

        // Align the AM/PM holder on the baseline of its second child.
        amPmHolder.baselineAlignedChildIndex = 1
    }

    /**
     * Handles hardware keys for the root, the header texts and the dial; only key-up events are
     * acted on, and down events are never consumed.
     */
    inner class KeyListener : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_UP) {
                // TAB is ignored outside keyboard mode. In keyboard mode it applies a complete
                // typed time and refreshes the header, and it is consumed either way.
                if (keyCode == KeyEvent.KEYCODE_TAB) {
                    if (!keyboardMode) {
                        return false
                    }
                    if (hasValidTypedTime()) {
                        applyTypedInput(true)
                    }
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyboardMode) {
                        if (!hasValidTypedTime()) {
                            return true
                        }
                        applyTypedInput(false)
                    }
                    if (listener != null) {
                        listener?.onTimeSet(this@TimePickerDialog2, timePicker!!.hours, timePicker!!.minutes)
                    }
                    dismiss()
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (keyboardMode) {
                        if (typedKeys!!.isNotEmpty()) {
                            typedKeys!!.removeAt(typedKeys!!.size - 1)
                            if (!hasValidTypedTime()) {
                                okButtonView!!.isEnabled = false
                            }
                            updateDisplay(true)
                            return false
                        }
                    }
                    return false
                } else {
                    // Only digit keys (KEYCODE_0 to KEYCODE_9 are consecutive codes) and, in
                    // 12-hour mode, the AM/PM key codes get past this check.
                    if (keyCode !in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 &&
                        (is24HourMode || keyCode != getAmPmKeyCode(0) && keyCode != getAmPmKeyCode(1))) {
                        return false
                    }
                    // Outside keyboard mode a first valid key clears any leftover keys and tries
                    // to enter keyboard mode with it. In keyboard mode the key is appended if the
                    // tree accepts it, and the header is redrawn. Either way the key is consumed.
                    if (!keyboardMode) {
                        if (timePicker == null) {
                            Log.e(
                                "TimePickerDialog",
                                "Unable to initiate keyboard mode, TimePicker was null."
                            )
                        } else {
                            typedKeys!!.clear()
                            handleKeyInput(keyCode)
                        }
                    } else if (checkTypedKey(keyCode)) {
                        updateDisplay(false)
                    }
                    return true
                }
            }
            return false
        }
    }
}
