package app.util

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import app.feature.ResultCallback
import app.json.JsonHelper
import app.config.OrganisationLevel
import app.ui.base.ThemeHelper
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id as ViewIds
import io.sentry.Sentry
import java.util.Locale
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

/**
 * Dialog for picking a day between minDate and maxDate, plus an hour and a minute, that passes the
 * choice as a string to the callback. onCreate reads the arguments and sets minDate, maxDate and
 * value, which onCreateView then uses to fill the pickers.
 */
class DateTimePickerDialog: DialogFragment() {

    private var container: View? = null
    private var datePicker: NumberPicker? = null
    private var hourPicker: NumberPicker? = null
    private var minutePicker: NumberPicker? = null
    private var okButton: Button? = null
    private var cancelButton: Button? = null
    private lateinit var level: OrganisationLevel
    private lateinit var minDate: ZonedDateTime
    private lateinit var maxDate: ZonedDateTime
    private var callback: ResultCallback<String>? = null
    /**
     * Starts as the current moment. The "value" argument can replace it, and onCreate resets it to
     * minDate when it falls outside the allowed range.
     */
    private var value: ZonedDateTime
    private val dateTimeFormatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME
    private val dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH)
    private var showTime = true
    /**
     * When true, the minute picker holds the indices 0..11, and each index stands for a multiple
     * of five minutes.
     */
    private var fiveMinuteInterval = false

    init {
        value = ZonedDateTime.now()
    }

    private fun bindClickListeners(view: View) {

        okButton?.setOnClickListener { this.onOkClicked(it) }
        cancelButton?.setOnClickListener { this.onCancelClicked(it) }

    }

    private fun onCancelClicked(v: View) {
        this.dismiss()
    }

    /**
     * Rebuilds the chosen moment from the picker positions, taking the date position as a day
     * offset from minDate. For example, with minDate on the 1st of a month, offset 3, hour 14 and
     * minute index 6 in five-minute mode, the result is the 4th at 14:30 in the system zone. It is
     * formatted with getFormatter, passed to the callback, and then the dialog closes.
     */
    private fun onOkClicked(v: View) {

        val minute = if(fiveMinuteInterval) {
            minutePicker!!.value * 5
        } else {
            minutePicker!!.value
        }

        val dateTime = if(datePicker != null) {
            val daysOffset = datePicker!!.value
            // Only the year, month and day of this date are kept, so minDate's own time of day
            // does not carry into the result.
            val date = minDate.plusDays(daysOffset.toLong())
            LocalDateTime.of(
                date.year,
                date.monthValue,
                date.dayOfMonth,
                hourPicker!!.value,
                minute
            ).atZone(ZoneId.systemDefault())
        } else {
            null
        }

        callback?.onSuccess(getFormatter().format(dateTime))
        this.dismiss()

    }

    private fun findViews(view: View?) {

        this.container = view?.findViewById(com.karumi.dexter.R.id.container)

        // Counts the whole days between the bounds. The date picker gets days + 1 entries, so both
        // end days can be chosen.
        val days = ChronoUnit.DAYS.between(minDate, maxDate)

        datePicker = view?.findViewById(ViewIds.date)
        hourPicker = view?.findViewById(ViewIds.hours)
        minutePicker = view?.findViewById(ViewIds.minutes)

        okButton = view?.findViewById(ViewIds.ok)
        cancelButton = view?.findViewById(ViewIds.cancel)

        datePicker?.minValue = 0
        datePicker?.maxValue = days.toInt()
        // Labels each index with minDate plus that many days, in the medium localized date style.
        datePicker?.displayedValues = (0..days.toInt()).map {
                val formatter = DateTimeFormatter.ofLocalizedDate(
                    FormatStyle.MEDIUM
                )
                formatter.format(minDate.plusDays(it.toLong()))
            }.toTypedArray()
        // Scrolling past the last day does not wrap back to the first.
        datePicker?.wrapSelectorWheel = false
        // Preselects the day by comparing local dates, so a value on minDate's day gives index 0
        // whatever its time.
        datePicker?.value = ChronoUnit.DAYS.between(minDate.toLocalDate(), value.toLocalDate()).toInt()

        hourPicker?.minValue = 0
        hourPicker?.maxValue = 23
        hourPicker?.value = value.hour

        if(fiveMinuteInterval) {

            minutePicker?.minValue = 0
            minutePicker?.maxValue = 11
            // Pads the labels to two digits: index 0 shows "00", index 1 shows "05" and index 11
            // shows "55".
            minutePicker?.displayedValues = (0..11).map {
                val value = (it * 5).toString()
                if(value.length < 2) {
                    "0$value"
                } else {
                    value
                }
            }.toTypedArray()
            // Integer division rounds down, so minute 37 gives index 7, which reads as 35.
            minutePicker?.value = value.minute / 5

        } else {

            minutePicker?.minValue = 0
            minutePicker?.maxValue = 59
            minutePicker?.value = value.minute

        }

        // The hour and minute pickers are hidden but keep their values, so onOkClicked still reads
        // them.
        if(!showTime) {
            hourPicker?.visibility = View.GONE
            minutePicker?.visibility = View.GONE
        }

    }

    /**
     * The same formatter is used to parse the arguments and to format the result, so the callback
     * string has the same shape as the date arguments.
     */
    private fun getFormatter(): DateTimeFormatter {
        return if(showTime) {
            dateTimeFormatter
        } else {
            dateFormatter
        }
    }

    /**
     * With showTime set, expects an ISO offset date-time. Without it, the string goes through
     * DateUtils.parseSlashDate and becomes the start of that day in the system zone.
     */
    private fun parseDate(dateString: String): ZonedDateTime {
        return if(showTime) {
            ZonedDateTime.parse(dateString, getFormatter())
        } else {
            DateUtils.parseSlashDate(dateString).atStartOfDay().atZone(ZoneId.systemDefault())
        }
    }

    /**
     * Dereferences container and the buttons with !!, so findViews must run first.
     */
    private fun applyThemeColors(view: View) {

        val theme = ThemeHelper(
            requireActivity(),
            level
        )

        theme.setCardSurface(container!!)
        setPickerColor(datePicker, theme.getAccentTextColor())

        setPickerColor(hourPicker, theme.getAccentTextColor())

        setPickerColor(minutePicker, theme.getAccentTextColor())

        theme.setCardSurface(okButton!!)
        theme.setCardSurface(cancelButton!!)

        okButton?.setTextColor(theme.getAccentTextColor())
        cancelButton?.setTextColor(theme.getAccentTextColor())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments

        // The "level" JSON is required, and a missing value throws before anything else is read.
        val jsonObject = args?.getString("level")
        if(jsonObject != null) {
            level = OrganisationLevel.fromJson(JsonHelper.parseObject(jsonObject))
        } else {
            throw RuntimeException("Level should not be null")
        }

        // showTime must be set before parseDate runs below, because it chooses the parse format.
        showTime = args?.getBoolean("show_time", true) ?: true

        // By default the range runs five years before and after now, in the system zone.
        val now = LocalDateTime.now()
        minDate = ZonedDateTime.of(now, ZoneId.systemDefault()).minusYears(5)
        maxDate = ZonedDateTime.of(now, ZoneId.systemDefault()).plusYears(5)

        args?.getString("min_date")?.let {
            this.minDate = parseDate(it)
        }

        args?.getString("max_date")?.let {
            this.maxDate = parseDate(it)
        }

        args?.getString("value")?.let {
            this.value = parseDate(it)
        }

        args?.let {
            // getBoolean returns false when the key is absent.
            this.fiveMinuteInterval = it.getBoolean("five_minute_interval")
        }

        // The value counts as in range if it lies strictly between the bounds or on the same
        // calendar day as either bound. For example, 08:00 on a minDate of 10:00 is still
        // accepted.
        val valueIsOnMinDate = value.year == minDate.year && value.dayOfYear == minDate.dayOfYear

        val valueIsBetweenMinAndMaxDate = value.isAfter(minDate) && value.isBefore(maxDate)

        val valueIsOnMaxDate = value.year == maxDate.year && value.dayOfYear == maxDate.dayOfYear

        // Fall back to the minimum date when the value lies outside the allowed range
        if(!valueIsOnMinDate && !valueIsBetweenMinAndMaxDate && !valueIsOnMaxDate) {
            value = minDate
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(
            R.layout.date_time,
            container
        )
        // findViews sets the fields that the next two calls use, so it must run first.
        findViews(layout)
        bindClickListeners(layout)
        applyThemeColors(layout)
        return layout
    }

    /**
     * A null picker is ignored. Reflection failures are reported to Sentry, and the text of the
     * EditText children is still tinted before the redraw.
     */
    fun setPickerColor( picker:NumberPicker?, color:Int ) {
        picker?.let {
            // The selector wheel paint is private, so it is tinted through reflection
            try {
                val selectorWheelPaintField = it.javaClass
                    .getDeclaredField("mSelectorWheelPaint")
                selectorWheelPaintField.isAccessible = true
                (selectorWheelPaintField.get(it) as Paint).color = color
            } catch ( nfe:NoSuchFieldException ) {
                Sentry.captureException( nfe )
            } catch (  nfe:IllegalAccessException ) {
                Sentry.captureException( nfe )
            } catch (  nfe:IllegalArgumentException ) {
                Sentry.captureException( nfe )
            }

            val count = it.childCount
            for (i in 0 until count) {
                val child = it.getChildAt(i)
                if (child is EditText)
                    child.setTextColor(color)
            }
            it.invalidate()
        }
    }

    /**
     * If no callback is set, pressing OK only dismisses the dialog.
     */
    fun setCallback(callback: ResultCallback<String>) {
        this.callback = callback
    }

}
