/*
 * Builds an AlertDialog-based date picker entirely in code: a coloured header showing the year and
 * the chosen date, a paged month calendar over January 1900 to December 2100, a year list,
 * previous/next arrows and Cancel/OK buttons. The init block creates every view and chooses one of
 * two ViewBuilder specs by the orientation at construction time. It then applies constraints, sets
 * up the CalendarView and YearPickerAdapter, and hands `this` to helper classes for day views,
 * month scrolling and year taps. selectedDate, selectedYear and currentMonth are shared between
 * those helpers and the dialog. updateHeader fills the header text and keeps selectedYear current,
 * and OK reports the result through OnDateSetListener.
 */
package app.datepicker

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.icu.text.DateFormat
import android.icu.text.DisplayContext
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.ui.datetimepicker.DimensionUtil
import com.zoho.desk.ui.datetimepicker.R
import com.zoho.desk.ui.datetimepicker.date.InDateStyle
import com.zoho.desk.ui.datetimepicker.date.OutDateStyle
import com.zoho.desk.ui.datetimepicker.date.ScrollMode
import com.zoho.desk.ui.datetimepicker.date.data.Month
import com.zoho.desk.ui.datetimepicker.date.data.WeekDay
import date.model.YearMonth
import dateutils.getDayOfMonth
import dateutils.getMonthOf
import dateutils.year
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Calendar
import java.util.Locale

/**
 * month is 0-based, because it goes straight into Calendar.set, so 0 means January.
 */
class DatePickerDialog2(
    context: Context,
    private val listener: OnDateSetListener,
    year: Int,
    month: Int,
    dayOfMonth: Int
) : AlertDialog(context) {

    /**
     * Called only from the OK button, after dismiss(). month is 0-based, read from Calendar.MONTH.
     */
    fun interface OnDateSetListener {
        fun onDateSet(view: DatePickerDialog2?, year: Int, month: Int, dayOfMonth: Int)
    }


    var daysOfWeekLayout: LinearLayout? = null
    var monthState: MonthState? = null
    /** The day numbers' colour; the default text colour when unset. */
    var selectedColor: Int? = null

    /**
     * Setting null leaves the current header background as it is. headerView is lateinit, so this
     * setter can only be used once init has run.
     */
    var headerBackgroundColor: Int? = null
        set(value) {
            field = value
            value?.let { headerView.setBackgroundColor(it) }
        }

    /** A day's circle (other than today and the selected day); none when unset. */
    var minMonth: Int? = null
    /** The selected day's circle; the accent colour when unset. */
    var maxMonth: Int? = null
    var minDay: Int? = null
    private var buttonTextColorOverride: Int? = null
    /** The selected day's number; selectedTextColor when unset. */
    var maxDay: Int? = null
    /** The background of the month title above the days; none when unset. */
    internal var monthTitleBackground: Int? = null
    private var startYear: Int? = null
    private var endYear: Int? = null


    /**
     * Replaced by setLocale2 with a Calendar for the new locale. Nothing else in this file reads
     * it.
     */
    private var currentMonthCalendar: Calendar = Calendar.getInstance()
    /**
     * At first this is the same Calendar object as currentMonthCalendar. init then replaces it
     * with a Calendar built from the constructor's year, month and day.
     */
    var selectedDate: Calendar = currentMonthCalendar

    /**
     * minYear and maxYear are the range that the arrows and the year-list positions rely on. They
     * must match the 1900 and 2100 literals passed to the calendar setup and YearPickerAdapter in
     * init.
     */
    val minYear = 1900
    private val maxYear = 2100

    // The currently-selected year.
    var selectedYear: Int = minYear

    /**
     * This is declared above iconTintColor on purpose. iconTintColor's initializer calls
     * getDefaultTextColor, which reads isDarkMode. Because the value is lazy, it is computed once
     * and then reused for the dialog's lifetime.
     */
    private val isDarkMode: Lazy<Boolean> = lazy(IsNightModeFunction(this))
    private val noColor = Color.WHITE
    var selectedTextColor = Color.WHITE
    /**
     * The default is white at about half opacity. The setter recolours the year label immediately
     * and leaves the date label unchanged.
     */
    var unselectedTextColor = Color.argb(127, 255, 255, 255)
        set(value) {
            field = value
            yearTextView.setTextColor(value)
        }

    private var dayOfWeekTextColor = Color.rgb(142, 142, 142)
    /**
     * Black on light themes and white in dark mode at first. It is read only when the arrows are
     * built; later changes go through setIconTintColor.
     */
    internal var iconTintColor = getDefaultTextColor()
    var locale: Locale = Locale.getDefault()
    /**
     * Built from the initial locale and rebuilt by setLocale2. formatYear clones it, so this
     * shared instance never has its grouping flag changed.
     */
    private var numberFormat = NumberFormat.getNumberInstance(locale)
    var orientation: Int = Configuration.ORIENTATION_PORTRAIT
    var accentColor = 0
    /**
     * Each lateinit view below is assigned inside init. Reading one before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var previous: ImageView
    private lateinit var next: ImageView
    private lateinit var yearSeparator: View

    lateinit var headerView: LinearLayout
    private lateinit var positiveButton: Button
    private lateinit var cancelButton: Button
    private lateinit var datePickerDialogView: ConstraintLayout
    lateinit var yearTextView: TextView
    private lateinit var dateTextView: TextView
    lateinit var yearPickerView: RecyclerView
    lateinit var calendarView: CalendarView


    /**
     * Assigned near the end of init and read by the arrow click handlers and
     * updateNavigationArrows, which need it to be set first.
     */
    lateinit var currentMonth: YearMonth
    lateinit var yearPickerAdapter: YearPickerAdapter


    init {
        // set() changes only the year, month and day, so the time of day stays at the moment of
        // construction.
        val today = Calendar.getInstance(locale)
        today.set(year, month, dayOfMonth)
        selectedDate = today
        orientation = this.context.resources.configuration.orientation
        val typedValue = TypedValue()
        // Reads the theme's colorAccent. getColor returns 0 if the attribute does not resolve. The
        // TypedArray is recycled at the end of init.
        val a = this.context.obtainStyledAttributes(typedValue.data, intArrayOf(android.R.attr.colorAccent))
        accentColor = a.getColor(0, 0)


        val body = ConstraintLayout(this.context)
        body.id = View.generateViewId()
        body.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )


        val dialogButtonsLayout = LinearLayout(body.context)
        dialogButtonsLayout.id = View.generateViewId()
        // In a ConstraintLayout a height of 0 means match-constraint, so this row's height comes
        // from the constraints that layoutSpec's applier adds later.
        val dialogButtonsLayoutParam =
            ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, 0)
        dialogButtonsLayout.gravity = Gravity.END
        dialogButtonsLayout.layoutParams = dialogButtonsLayoutParam
        dialogButtonsLayout.orientation = LinearLayout.HORIZONTAL
        body.addView(dialogButtonsLayout)


        Button(body.context).apply {
            background = null
            text = this.context.resources.getString(android.R.string.cancel)
            setTextColor(accentColor)
            setOnClickListener {
                // cancel() closes the dialog without calling the listener, so the caller only
                // hears back on OK.
                cancel()
            }

        }.also {
            val buttonParam =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            buttonParam.gravity = Gravity.END
            it.layoutParams = buttonParam
            cancelButton = it
            dialogButtonsLayout.addView(it)
        }

        Button(body.context).apply {
            background = null
            text = this.context.resources.getString(android.R.string.ok)
            setTextColor(accentColor)
            setOnClickListener {
                // The listener gets selectedYear, which updateHeader keeps in step with the shown
                // state, while month and day come from selectedDate. Month is 0-based, as in
                // Calendar.
                dismiss()
                listener.onDateSet(
                    this@DatePickerDialog2,
                    selectedYear,
                    selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH)
                )
            }
        }.also {
            val buttonParam =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            buttonParam.gravity = Gravity.END
            it.layoutParams = buttonParam
            positiveButton = it
            dialogButtonsLayout.addView(it)
        }

        // 48dp is the header size unit. The landscape spec uses it once and times six; the
        // portrait spec uses it times seven and times eight.
        val headerSize = DimensionUtil.dp(48, body.context)

        val layoutSpec: ViewBuilder

        // The layout is chosen once, from the orientation read at construction. Landscape gives a
        // fixed 168dp header beside the body. Portrait gives a full-width header above a body with
        // 32dp bottom margins and 14dp side margins.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val headerWidth = DimensionUtil.dp(168, body.context)
            val headerLayoutParam = ConstraintLayout.LayoutParams(headerWidth, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT)
            val bodyLayoutParam = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            layoutSpec = ViewBuilder(
                headerLayoutParam, bodyLayoutParam, Gravity.START, 0, 0, 0, 0,
                headerSize, headerSize * 6, 0, 0, 0, 0, false,
                HeaderConstraintsApplier(this, dialogButtonsLayout)
            )
        } else {
            val calendarViewHorizontalMargin = DimensionUtil.dp(14, body.context)
            val headerLayoutParam = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            val bodyLayoutParam = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
            bodyLayoutParam.setMargins(0, 0, 0, DimensionUtil.dp(32, body.context))
            val calendarViewMarginBottom = DimensionUtil.dp(32, body.context)
            layoutSpec = ViewBuilder(
                headerLayoutParam, bodyLayoutParam, 0, 5, 5, headerSize * 7, headerSize * 8, 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, calendarViewHorizontalMargin, calendarViewHorizontalMargin,
                0, calendarViewMarginBottom, true,
                BodyConstraintsApplier(this, dialogButtonsLayout)
            )
        }

        // The body and year-picker ids are generated up front. The separator's ALIGN_BOTTOM rule
        // and the constraint applier need to refer to these views by id.
        val bodyLayoutId = View.generateViewId()
        val yearPickerViewId = View.generateViewId()
        // One 48dp size is used both for each calendar day cell and for the square arrow buttons.
        val daySize = DimensionUtil.dp(48, body.context)
        val constraintSet = ConstraintSet()

        val headerLayout = LinearLayout(body.context)
        headerLayout.id = View.generateViewId()
        headerLayout.orientation = LinearLayout.VERTICAL
        val headerPadding = DimensionUtil.dp(16, headerLayout.context)
        headerLayout.setPadding(headerPadding, headerPadding, headerPadding, headerPadding)
        headerLayout.layoutParams = layoutSpec.headerLayout
        headerView = headerLayout
        body.addView(headerLayout)

        val yearText = TextView(body.context)
        yearText.setTextColor(unselectedTextColor)
        yearText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        yearText.isClickable = true
        yearText.isFocusable = true
        val yearTextParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        yearTextParam.gravity = layoutSpec.yearTextGravity
        yearText.layoutParams = yearTextParam
        yearTextView = yearText
        headerView.addView(yearText)

        val dateText = TextView(body.context)
        dateText.setTextColor(selectedTextColor)
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32.0f)
        dateText.isClickable = true
        dateText.isFocusable = true
        dateText.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        dateText.textAlignment = layoutSpec.dateTextAlignment
        dateTextView = dateText
        headerView.addView(dateText)

        val bodyLayout = RelativeLayout(body.context)
        bodyLayout.id = bodyLayoutId
        bodyLayout.layoutParams = layoutSpec.datePickerBodyLayoutParams
        body.addView(bodyLayout)

        val yearPicker = RecyclerView(body.context, null)
        yearPicker.id = yearPickerViewId
        val yearPickerParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            layoutSpec.yearPickerHeight
        )
        yearPickerParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        yearPickerParam.setMargins(0, 0, 0, layoutSpec.yearPickerBottomMargin)
        yearPicker.layoutParams = yearPickerParam
        // With no item animator, the notifyItemChanged calls in setYearPickerVisible rebind rows
        // instantly, without a change animation.
        yearPicker.itemAnimator = null
        // The year list starts hidden. The calendar is shown until the year label is tapped.
        yearPicker.visibility = View.GONE
        yearPickerView = yearPicker
        bodyLayout.addView(yearPicker)

        val calendar = CalendarView(body.context, locale)
        calendar.daySize = DaySize(daySize, daySize)
        val calendarParam = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            layoutSpec.calendarViewHeight
        )
        calendarParam.setMargins(
            layoutSpec.calendarMarginLeft,
            layoutSpec.calendarMarginTop,
            layoutSpec.calendarMarginRight,
            layoutSpec.calendarMarginBottom
        )
        if (layoutSpec.isCalendarCentered) {
            calendarParam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
        }
        calendar.layoutParams = calendarParam
        calendarView = calendar
        bodyLayout.addView(calendar)

        // This 1dp line sits on the bottom edge of the year list and is shown or hidden together
        // with it by setYearPickerVisible. It has no colour until setYearSeparator is called.
        val separator = View(body.context)
        separator.visibility = View.GONE
        val lineHeight = DimensionUtil.dp(1, separator.context)
        val separatorParam = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lineHeight)
        separatorParam.addRule(RelativeLayout.ALIGN_BOTTOM, yearPickerViewId)
        separator.layoutParams = separatorParam
        yearSeparator = separator
        bodyLayout.addView(separator)

        val previousButton = ImageView(body.context)
        val previousParam = RelativeLayout.LayoutParams(daySize, daySize)
        previousParam.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE)
        previousParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        previousParam.setMargins(0, DimensionUtil.dp(4, previousButton.context), 0, 0)
        // The horizontal margins use start and end rather than left and right, so the arrows swap
        // sides in right-to-left layouts.
        previousParam.marginStart = DimensionUtil.dp(32, previousButton.context)
        previousButton.layoutParams = previousParam
        previousButton.isClickable = true
        previousButton.isFocusable = true
        val previousPadding = DimensionUtil.dp(12, previousButton.context)
        previousButton.setPadding(previousPadding, previousPadding, previousPadding, previousPadding)
        DimensionUtil.setSelectableBackground(previousButton)
        previousButton.setImageResource(R.drawable.zd_dt_ic_previous)
        previousButton.imageTintList = ColorStateList.valueOf(iconTintColor)
        previous = previousButton
        bodyLayout.addView(previousButton)

        val nextButton = ImageView(body.context)
        val nextParam = RelativeLayout.LayoutParams(daySize, daySize)
        nextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE)
        nextParam.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
        nextParam.setMargins(0, DimensionUtil.dp(4, nextButton.context), 0, 0)
        nextParam.marginEnd = DimensionUtil.dp(32, nextButton.context)
        nextButton.layoutParams = nextParam
        nextButton.isClickable = true
        nextButton.isFocusable = true
        val nextPadding = DimensionUtil.dp(12, nextButton.context)
        nextButton.setPadding(nextPadding, nextPadding, nextPadding, nextPadding)
        DimensionUtil.setSelectableBackground(nextButton)
        nextButton.setImageResource(R.drawable.zd_dt_ic_next)
        nextButton.imageTintList = ColorStateList.valueOf(iconTintColor)
        next = nextButton
        bodyLayout.addView(nextButton)

        // clone copies the constraints of the children body already holds, so every view must be
        // added before this line. The applier then adds its constraints, and applyTo writes them
        // back.
        constraintSet.clone(body)
        layoutSpec.constraintSetLambda(constraintSet, bodyLayout)
        constraintSet.applyTo(body)
        datePickerDialogView = body

        // The window is dark grey in dark mode and white otherwise. setBackgroundColor can replace
        // this drawable later.
        window?.let {
            val background = ColorDrawable()
            background.color = if (isDarkMode.value) Color.argb(255, 66, 66, 66) else Color.WHITE
            it.setBackgroundDrawable(background)
        }

        // headerBackgroundColor is still null at this point in init, so the header takes the theme
        // accent colour.
        headerView.setBackgroundColor(headerBackgroundColor ?: accentColor)
        yearTextView.setTextColor(unselectedTextColor)
        dateTextView.setTextColor(selectedTextColor)
        dateTextView.setTypeface(null, Typeface.BOLD)

        // The visible month starts at the one containing the constructor's date. For example, year
        // 2024 with month 5 opens June 2024.
        val initialMonth = YearMonth(selectedDate.year(), selectedDate.getMonthOf())
        // The calendar covers month index 0 of 1900 through month index 11 of 2100. The arrow
        // bounds in updateNavigationArrows use the same limits.
        val firstMonth = YearMonth(1900, 0)
        val lastMonth = YearMonth(2100, 11)
        val monthCalendar = calendarView
        monthCalendar.inDateStyle = InDateStyle.ALL_MONTHS
        monthCalendar.outDateStyle = OutDateStyle.END_OF_ROW
        monthCalendar.scrollMode = ScrollMode.PAGED
        monthCalendar.maxRowCount = 6
        monthCalendar.orientation = RecyclerView.HORIZONTAL
        monthCalendar.dayView = DayViewFactory(monthCalendar, this)
        // The first element of the rotated weekday array becomes the calendar's first column, so
        // columns follow the locale's first day of the week.
        monthCalendar.setup(firstMonth, lastMonth, getDaysOfWeek().first())
        monthCalendar.scrollToMonth(initialMonth)

        val layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)
        // The year list is indexed from minYear, so for example 2024 scrolls to position 124.
        yearTextView.setOnClickListener {
            setYearPickerVisible(true)
            layoutManager.scrollToPosition(selectedYear - minYear)
        }
        dateTextView.setOnClickListener {
            setYearPickerVisible(false)
        }
        // Going back from January moves to month index 11 of the previous year. For example,
        // January 2024 becomes YearMonth(2023, 11).
        previous.setOnClickListener {
            val month = currentMonth
            calendarView.scrollToMonth(
                if (month.month == Month.JAN) YearMonth(month.year - 1, 11)
                else YearMonth(month.year, month.month.number - 1)
            )
        }
        // Going forward from December moves to month index 0 of the next year. For example,
        // December 2024 becomes YearMonth(2025, 0).
        next.setOnClickListener {
            val month = currentMonth
            calendarView.scrollToMonth(
                if (month.month == Month.DEC) YearMonth(month.year + 1, 0)
                else YearMonth(month.year, month.month.number + 1)
            )
        }
        calendarView.monthScrollListener = MonthScrollListener(this)

        // The adapter starts with the constructor's year highlighted. setYearPickerVisible later
        // moves the highlight to selectedYear.
        val adapter = YearPickerAdapter(1900, 2100, selectedDate.year())
        yearPickerAdapter = adapter
        adapter.listener = YearSelectionHandler(this, layoutManager)
        adapter.defaultColor = getDefaultTextColor()
        yearPickerView.adapter = yearPickerAdapter
        yearPickerView.layoutManager = layoutManager

        calendarView.dayBinder = DayBinder(this)
        calendarView.monthHeaderView = MonthHeaderViewFactory(this)
        calendarView.monthHeaderBinder = MonthHeaderBinder(this)

        setView(datePickerDialogView)
        // locale was also initialised from Locale.getDefault(), so when the default is unchanged
        // this call returns at its first check.
        setLocale2(Locale.getDefault())
        // This must be set before the call below, because updateNavigationArrows reads
        // currentMonth.
        currentMonth = YearMonth(selectedDate.year(), selectedDate.getMonthOf().number)
        updateNavigationArrows(View.VISIBLE)
        a.recycle()
    }

    /**
     * Rotates the WeekDay values so that the locale's first day of the week comes first. The
     * Sunday case returns the array unchanged. For Calendar.MONDAY (2), left is 1 and right is 0,
     * giving indices 1 through 6 followed by index 0. For Calendar.SATURDAY (7), the result is
     * index 6 followed by indices 0 through 5.
     */
    fun getDaysOfWeek(): Array<WeekDay> {
        val daysOfWeek = WeekDay.values()
        val daysOfWeekCalendar = Calendar.getInstance(locale)
        val firstDayOfWeek = daysOfWeekCalendar.firstDayOfWeek
        return if (firstDayOfWeek != Calendar.SUNDAY) {
            val left = (if (firstDayOfWeek == Calendar.SUNDAY) 6 else firstDayOfWeek - 2) + 1
            val right = (if (firstDayOfWeek != Calendar.SUNDAY) firstDayOfWeek - 2 else 6)
            daysOfWeek.sliceArray(left..daysOfWeek.indices.last) + daysOfWeek.sliceArray(0 until right + 1)
        } else {
            daysOfWeek
        }
    }

    fun setHeaderColor(newColor: Int) {
        // Does nothing when the colour is unchanged. Otherwise it updates accentColor, the header
        // and the year highlight. The button text is recoloured only if setButtonTextColor has
        // never been called.
        if (accentColor != newColor) {
            this.accentColor = newColor
            headerView.setBackgroundColor(newColor)
            yearPickerAdapter.selectedColor = newColor

            // Set positive and negative button color
            // unless those buttons have been custom colored
            if (buttonTextColorOverride == null) {
                positiveButton.setTextColor(newColor)
                cancelButton.setTextColor(newColor)
            }
        }
    }


    fun setLocale2(newLocale: Locale) {
        // Returning early for the same locale avoids rebuilding the calendars, directions and
        // button labels.
        if (newLocale == locale) {
            return
        }
        locale = newLocale
        // The calendar scrolls back to the month of selectedDate, still in the old locale's
        // Calendar at this point, so a locale change does not move the visible month.
        if (calendarView.locale != newLocale) {
            calendarView.locale = newLocale
            val currentMonth = YearMonth(selectedDate.year(), selectedDate.getMonthOf())
            updateNavigationArrows(View.VISIBLE)
            calendarView.scrollToMonth(currentMonth)
        }
        currentMonthCalendar = Calendar.getInstance(newLocale)
        // The date's year, month and day are copied into a Calendar of the new locale, while the
        // time of day becomes the current time. The old selectedDate is read inside apply before
        // the assignment replaces it.
        selectedDate = Calendar.getInstance(newLocale).apply {
            set(selectedDate.year(), selectedDate.getMonthOf().number, selectedDate.getDayOfMonth())
        }
        numberFormat = NumberFormat.getNumberInstance(newLocale)

        arrayOf(headerView, yearTextView, dateTextView, datePickerDialogView, calendarView)
            .forEach {
                // The layout direction comes from the new locale and is mapped to the matching
                // text direction; any other value falls back to LTR. The same pair is applied to
                // the header, both labels, the root view and the calendar.
                val layoutDirection = TextUtils.getLayoutDirectionFromLocale(newLocale)
                val textDirection = when (layoutDirection) {
                    View.LAYOUT_DIRECTION_RTL -> View.TEXT_DIRECTION_RTL
                    View.LAYOUT_DIRECTION_INHERIT -> View.TEXT_DIRECTION_INHERIT
                    View.LAYOUT_DIRECTION_LOCALE -> View.TEXT_DIRECTION_LOCALE
                    else -> View.TEXT_DIRECTION_LTR
                }
                it.layoutDirection = layoutDirection
                it.textDirection = textDirection
            }

        // oldLocales and oldDefaultLocale are read before setLocale changes the shared
        // configuration, so the restore step below can put the previous locales back.
        val oldConfig = context.resources.configuration
        val oldLocales: LocaleList? = oldConfig.locales
        val oldDefaultLocale: Locale = oldConfig.locales.get(0)

        oldConfig.setLocale(newLocale)
        // A configuration context for the new locale supplies the localized OK and Cancel strings
        // without changing the dialog's own context.
        val newContext = context.createConfigurationContext(oldConfig)

        val positiveButtonLabel = newContext.resources.getString(android.R.string.ok)
        val negativeButtonLabel = newContext.resources.getString(android.R.string.cancel)
        positiveButton.text = positiveButtonLabel
        cancelButton.text = negativeButtonLabel

        // This puts back the previous locales on the resources' configuration after the temporary
        // switch, preferring the full list over the single default.
        oldLocales?.let { context.resources.configuration.setLocales(it) }
            ?: context.resources.configuration.setLocale(oldDefaultLocale)

        updateDaysOfWeekLabels()

        // In right-to-left locales the arrow images are turned 180 degrees so they point the way
        // the months move.
        if (TextUtils.getLayoutDirectionFromLocale(newLocale) == View.LAYOUT_DIRECTION_RTL) {
            previous.rotation = 180F
            next.rotation = 180F
        }
    }

    fun updateDaysOfWeekLabels() {
        // Clears and rebuilds one label per weekday, in getDaysOfWeek order. If daysOfWeekLayout
        // is null, the labels are created but never attached.
        daysOfWeekLayout?.removeAllViews()
        getDaysOfWeek().forEach {
            TextView(context).apply {
                // Before API 26 java.time is not available, so the fallback formats a Calendar day
                // chosen by the WeekDay's ordinal with the narrow pattern EEEEE.
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DayOfWeek.of(it.number).getDisplayName(TextStyle.NARROW, locale)
                } else {
                    val calendar = Calendar.getInstance(locale)
                    calendar.set(2023, 0, it.ordinal + 1)
                    SimpleDateFormat("EEEEE", locale).format(calendar.time)
                }
                setTextColor(dayOfWeekTextColor)
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                daysOfWeekLayout?.addView(this)
                // A weight of 1 gives each of the seven labels an equal share of the row's width.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1F
                )
            }

        }
    }

    fun setYearPickerVisible(isVisible: Boolean) {
        val yearPickerVisibility = if (isVisible) View.VISIBLE else View.GONE
        val calendarVisibility = if (isVisible) View.GONE else View.VISIBLE
        // Whichever header label has its view open gets selectedTextColor, and the other gets
        // unselectedTextColor.
        yearTextView.setTextColor(if (isVisible) selectedTextColor else unselectedTextColor)
        dateTextView.setTextColor(if (isVisible) unselectedTextColor else selectedTextColor)
        if (isVisible) {
            // Move the adapter's highlight from the previous year to the selected one
            val adapterPosition = yearPickerAdapter.selectedYear - minYear
            val selectedPosition = selectedYear - minYear
            yearPickerAdapter.selectedYear = selectedYear
            // For example, if the adapter last highlighted 2020 and selectedYear is now 2024,
            // positions 120 and 124 are rebound. When the two years are equal, the same row is
            // notified twice.
            yearPickerAdapter.notifyItemChanged(adapterPosition)
            yearPickerAdapter.notifyItemChanged(selectedPosition)
        }

        yearPickerView.visibility = yearPickerVisibility
        yearSeparator.visibility = yearPickerVisibility
        calendarView.visibility = calendarVisibility
        updateNavigationArrows(calendarVisibility)
    }

    /**
     * calendarVisibility is passed straight through to both arrows. While the calendar is shown,
     * the arrows are made INVISIBLE at December 2100 and January 1900, so they keep their space
     * but cannot be tapped.
     */
    fun updateNavigationArrows(calendarVisibility: Int) {
        var nextVisibility = calendarVisibility
        if (currentMonth.month == Month.DEC && currentMonth.year == maxYear) {
            nextVisibility = View.INVISIBLE
        }
        next.visibility = nextVisibility
        var previousVisibility = calendarVisibility
        if (currentMonth.month == Month.JAN && currentMonth.year == minYear) {
            previousVisibility = View.INVISIBLE
        }
        previous.visibility = previousVisibility
    }

    fun getDefaultTextColor(): Int {
        // Because isDarkMode is lazy, this always returns the value decided on first use: white in
        // dark mode, black otherwise.
        return if (isDarkMode.value) Color.WHITE else Color.BLACK
    }

    /**
     * Grouping is turned off so a year reads as 2024, not 2,024 or 2.024, in any locale. The digits
     * still follow numberFormat's locale.
     */
    fun formatYear(year: Int): String {
        // Formatting uses a clone, so numberFormat's own grouping setting is never changed.
        return (numberFormat.clone() as NumberFormat).apply { isGroupingUsed = false }.format(year)
    }

    fun setIconTintColor(color: Int) {
        // Stores the tint and recolours both arrows immediately.
        iconTintColor = color
        previous.imageTintList = ColorStateList.valueOf(color)
        next.imageTintList = ColorStateList.valueOf(color)
    }

    // The colours below are set by the UI platform's date input from its named styles.

    fun setArrowTint(color: Int) = setIconTintColor(color)

    /**
     * Unlike setIconTintColor, this leaves iconTintColor unchanged and only recolours the arrows.
     */
    fun setNavigationButtonTint(color: Int) {
        previous.imageTintList = ColorStateList.valueOf(color)
        next.imageTintList = ColorStateList.valueOf(color)
    }

    fun setMonthYearTextBgColor(color: Int) {
        // Only stores the colour; no view is redrawn here.
        monthTitleBackground = color
    }

    fun setBackgroundColor(color: Int) {
        // Replaces the window drawable set in init, including the dark-mode grey.
        window?.setBackgroundDrawable(ColorDrawable(color))
    }

    fun setDayOfWeekTextColor(color: Int) {
        // The labels are rebuilt, because their text colour is applied only when they are created.
        dayOfWeekTextColor = color
        updateDaysOfWeekLabels()
    }

    fun setButtonTextColor(color: Int) {
        // Once set, this override stops setHeaderColor from recolouring the buttons.
        buttonTextColorOverride = color
        positiveButton.setTextColor(color)
        cancelButton.setTextColor(color)
    }

    fun setYearSeparator(color: Int) = yearSeparator.setBackgroundColor(color)

    /**
     * Only updates the adapter's property; this method does not notify the adapter.
     */
    fun setSelectedYearColor(color: Int) {
        yearPickerAdapter.selectedColor = color
    }

    fun setDefaultYearColor(color: Int) {
        yearPickerAdapter.defaultColor = color
    }

    companion object {
        const val UNSET_VALUE = 0

        @JvmStatic
        fun updateHeader(picker: DatePickerDialog2, state: MonthState) {
            picker.yearTextView.text = picker.formatYear(state.calendar.year())
            val calendar = state.calendar
            picker.selectedYear = calendar.year()
            val dateFormat = DateFormat.getInstanceForSkeleton("EMMMd", picker.locale)
            dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE)
            val dateText = dateFormat.format(calendar.time)
            picker.dateTextView.text = dateText
        }
    }
}
