/*
 * Builds a RecyclerView of editable form fields from a FormItemList, picking one holder class per
 * item type and writing what the user enters straight back into each FormItem's value. The
 * constructor flattens the given list once. Every adapter callback then filters that flat list
 * again, keeping items whose length equals the current depth and whose dependencies are satisfied,
 * and clearing the value of any item whose dependency fails. onCreateViewHolder maps the item type
 * to a layout and holder. Each holder's init finds its views and calls attachViews for theming
 * before bind fills them. The single and multi select holders call notifyDataSetChanged after a
 * choice so dependent fields can appear or vanish, while pickers open dialogs and location and
 * photo requests are posted on the default EventBus.
 */
package app.forms

import android.app.TimePickerDialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.TimePicker
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.suke.widget.SwitchButton
import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.models.Group2
import io.aida.plato.models.GroupList2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry
import java.io.File
import java.util.Arrays
import java.util.regex.Pattern
import de.greenrobot.event.EventBus
import app.collection.CollectionUtil
import app.collection.Predicate
import app.config.OrganisationLevel
import app.jobs.FormItemFlag
import app.jobs.FormItemHolder as LocationRequestEvent
import app.feature.ResultCallback
import app.feature.UserService
import app.json.JsonArrayBuilder
import app.json.JsonHelper
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalTime
import app.touch.SwipeCallback
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.DateTimePickerDialog
import app.util.DateUtils
import app.util.StringUtils
import app.util.UiUtils
import app.util.putLevel

/**
 * Holds the flattened items, the depth filter and two level-aware helpers; setDepth does not
 * notify the RecyclerView, so whoever calls it must refresh the list.
 */
class FormAdapter(private val context: Context,
                  private val childFragmentManager: FragmentManager,
                  formItems: FormItemList,
                  private val level: OrganisationLevel) : RecyclerView.Adapter<FormAdapter.FormItemHolder>() {

    /**
     * Flattened form of the constructor's list; every position lookup goes through filterVisible
     * rather than indexing this list directly.
     */
    private val items: FormItemList
    /**
     * Only items whose length equals this value are shown; starts at 0 and is changed by setDepth.
     */
    private var depth = 0

    private val inflater = LayoutInflater.from(context)

    /**
     * Themes cards and text for the given level and is shared by every holder's attachViews.
     */
    private val fieldHelper: ThemeHelper = ThemeHelper(context, level)

    /**
     * Looks up localised strings by key for hints and for the min and max labels.
     */
    private val actionHelper: StringResolver = StringResolver(context, level)

    /**
     * Matches items whose dependency is not satisfied within the given list; filterVisible uses it
     * to find the fields whose values must be cleared.
     */
    class ResetFilter(private val holder: FormItemList) : Predicate<FormItem>() {

        override fun apply(input: FormItem) = !input.isDependencySatisfied(holder)
    }

    init {
        // Stores the flattened form of formItems; every later lookup filters this list.
        items = formItems.flatten()
        val icon = UiUtils.getTintedBitmap(context, R.drawable.faqs_more, fieldHelper.accentTextColor)
    }

    /**
     * Returns a new list of the items at the current depth whose dependencies are satisfied by the
     * whole list b, and as a side effect sets the value of every item with an unsatisfied
     * dependency to an empty string. Dependencies are checked against b, not against the filtered
     * result, so an item at another depth can still satisfy one. Example: with depth 1, an item of
     * length 1 whose dependency holds is kept; an item of length 2 is dropped but keeps its value;
     * an item of any length whose dependency fails is dropped and cleared.
     */
    private fun filterVisible(b: FormItemList) : FormItemList {

        val filtered = CollectionUtil.filter(b, object : Predicate<FormItem>() {

            override fun apply(input: FormItem): Boolean {

                val matchedDepth = input.length == depth

                return matchedDepth && input.isDependencySatisfied(b)
            }

        })

        // This clearing runs on every call, so a value is wiped as soon as its dependency stops
        // holding, even before that field is bound again.
        val invisible = CollectionUtil.filter(b, ResetFilter(b))

        for (field in invisible) {

            field.value = ""
        }

        val filteredList = FormItemList()

        filteredList.addAll(filtered)

        return filteredList
    }

    /**
     * Recomputes the visible list on each call, so the count follows value changes that alter
     * dependencies; count, view type and bind must all see the same values, or positions shift
     * between them.
     */
    override fun getItemCount() : Int {

        val items = filterVisible(this.items)

        return items.size
    }

    /**
     * Position indexes the filtered list, not the flat one, so a position past the filtered size
     * throws.
     */
    override fun getItemViewType(position: Int) : Int {

        val items = filterVisible(this.items)

        val item = items[position]

        return item.type
    }

    /**
     * Looks the item up again by position in the filtered list, so the holder binds whichever
     * FormItem is visible there now.
     */
    override fun onBindViewHolder(viewHolder: FormItemHolder, position: Int) {

        val items = filterVisible(items)

        val item = items[position]

        viewHolder.bind(item)
    }

    /**
     * Chooses the layout and holder from the item's type constant. Several types share a layout:
     * the date, time and date-time holders all use user_date_field. Any type not listed falls back
     * to a free-text field.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormItemHolder {

        if (viewType == FormItem.TYPES.NONE) {

            val view = inflater.inflate(R.layout.user_free_text_field, parent, false)

            return FreeTextHolder(view)

        } else if (viewType == FormItem.TYPES.TEXTAREA) {

            val view = inflater.inflate(R.layout.user_date_field, parent, false)

            return DateFieldHolder(view)

        } else if (viewType == FormItem.TYPES.TIME) {

            val view = inflater.inflate(R.layout.user_date_field, parent, false)

            return TimeFieldHolder(view)

        } else if (viewType == FormItem.TYPES.PASSWORD) {

            val view = inflater.inflate(R.layout.user_single_select_field, parent, false)

            return SingleSelectHolder(view)

        } else if (viewType == FormItem.TYPES.EMAIL) {

            val view = inflater.inflate(R.layout.user_multi_select_field, parent, false)

            return MultiSelectHolder(view)

        } else if (viewType == FormItem.TYPES.RADIO) {

            val view = inflater.inflate(R.layout.user_range_field, parent, false)

            return RangeHolder(view)

        } else if (viewType == FormItem.TYPES.NUMBER) {

            val view = inflater.inflate(R.layout.user_numeric_field, parent, false)

            return NumericHolder(view)

        } else if (viewType == FormItem.TYPES.CHECKBOX) {

            val view = inflater.inflate(R.layout.user_single_select_field, parent, false)

            return RemoteSelectHolder(view)

        } else if (viewType == FormItem.TYPES.IMAGE) {

            val view = inflater.inflate(R.layout.user_location_field, parent, false)

            return LocationHolder(view)

        } else if (viewType == FormItem.TYPES.DATE) {

            val view = inflater.inflate(R.layout.user_photo_field, parent, false)

            return PhotoHolder(view)

        } else if (viewType == FormItem.TYPES.TEXT) {

            val view = inflater.inflate(R.layout.user_photo_field, parent, false)

            return CameraHolder(view)

        } else if (viewType == FormItem.TYPES.DROPDOWN) {

            val view = inflater.inflate(R.layout.user_date_field, parent, false)

            return DateTimeFieldHolder(view)

        } else if (viewType == FormItem.TYPES.HIDDEN) {

            val view = inflater.inflate(R.layout.user_field_plain_label, parent, false)

            return TextLabelHolder(view)

        } else if (viewType == FormItem.TYPES.UNSET) {

            val view = inflater.inflate(R.layout.user_field_plain_label_with_value, parent, false)

            return LabelValueHolder(view)

        } else if (viewType == FormItem.TYPES.URL) {

            val view = inflater.inflate(R.layout.user_field_collection, parent, false)

            return CollectionHolder(view)

        } else if (viewType == FormItem.TYPES.BOOLEAN) {

            val view = inflater.inflate(R.layout.user_toggle_field, parent, false)

            return ToggleHolder(view)

        } else if (viewType == FormItem.TYPES.PHONE) {

            val view = inflater.inflate(R.layout.user_field_divider, parent, false)

            return DividerHolder(view)

        }

        // Fallback for any type value not matched above.
        val view = inflater.inflate(R.layout.user_free_text_field, parent, false)

        return FreeTextHolder(view)
    }

    /**
     * Sets which item length is shown; it takes effect on the next call to getItemCount or bind.
     */
    fun setDepth(depth: Int) {

        this.depth = depth
    }

    /**
     * Base holder. Subclasses must assign label in their init before calling attachViews, because
     * both bind and the base attachViews dereference it with !!. Recycling is turned off, so
     * listeners set by one bind are not carried onto another position through reuse.
     */
    open inner class FormItemHolder(itemView: View) : BaseViewHolder(itemView) {

        var label: TextView? = null

        init {
            setIsRecyclable(false)
        }

        /**
         * Sets the label and the optional star. The star is made invisible (it keeps its space)
         * when isVisible is false and shown otherwise, and items marked required are drawn at 70%
         * opacity.
         */
        open fun bind(item: FormItem) {

            label!!.text = item.label

            if (!item.isVisible) {

                itemView.findViewById<View>(R.id.star)?.visibility = View.INVISIBLE

            } else {

                itemView.findViewById<View>(R.id.star)?.visibility = View.VISIBLE

            }

            itemView.alpha = if (item.isRequired) .7f else 1f

        }

        /**
         * Default theming styles only the label, as accent text, with no buttons.
         */
        open fun attachViews() {

            val fields = Arrays.asList(label!!)
            val buttons = ArrayList<TextView>()

            fieldHelper.styleCardWithAccentText(itemView, fields, buttons)
        }

    }

    /**
     * Has no label; attachViews and bind are overridden so the base label!! calls never run, and
     * bind leaves the view as it is.
     */
    inner class DividerHolder(itemView: View) : FormItemHolder(itemView) {

        init {
            attachViews()
        }

        override fun attachViews() {

            fieldHelper.applyCardGradient(itemView)
        }

        override fun bind(item: FormItem) {

        }
    }

    /**
     * Shows only a label. Its star is hidden with GONE in init, but the base bind sets it back to
     * INVISIBLE or VISIBLE on every bind.
     */
    inner class TextLabelHolder(itemView: View) : FormItemHolder(itemView) {

        private val star: TextView

        init {
            label = itemView.findViewById<TextView>(R.id.label)

            star = itemView.findViewById(R.id.star)

            star.visibility = View.GONE

            attachViews()
        }


        override fun bind(item: FormItem) {
            super.bind(item)
            label!!.text = item.label
        }

        /**
         * After the base styling, styles the card a second time, passing an empty list as the
         * second argument and the label list as the last.
         */
        override fun attachViews() {
            super.attachViews()

            val buttons = ArrayList<TextView>()
            val fields = Arrays.asList(label!!)

            fieldHelper.styleCardWithAccentText(itemView, buttons, fields)
        }
    }

    /**
     * Read-only pair showing the item's label and its current value as text.
     */
    inner class LabelValueHolder(itemView: View) : FormItemHolder(itemView) {

        private val value: TextView

        init {
            label = itemView.findViewById<TextView>(R.id.label)
            value = itemView.findViewById(R.id.value)
            attachViews() }

        override fun bind(item: FormItem) {
            super.bind(item)

            label!!.text = item.label
            value.text = item.value
        }

        override fun attachViews() {
            super.attachViews()
            val fields = Arrays.asList(label!!, value)
            val buttons = ArrayList<TextView>()

            fieldHelper.styleCardWithAccentText(itemView, fields, buttons)
        }
    }


    /**
     * Edits an item's value as free text; the watcher writes every change straight into the bound
     * FormItem.
     */
    inner class FreeTextHolder(itemView: View) : FormItemHolder(itemView) {

        /**
         * Keeps the current watcher so bind can detach it before the next setText.
         */
        private var watcher: TextWatcher? = null

        private var divider: View

        private var editText: EditText

        init {
            label = itemView.findViewById<TextView>(R.id.label)
            divider = itemView.findViewById(R.id.divider)
            editText = itemView.findViewById(R.id.label_edit)
            attachViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // Detaching first stops setText from firing the old watcher and writing this text into
            // whichever item that watcher was bound to.
            editText.removeTextChangedListener(watcher)

            editText.setText(item.value)

            // A new watcher on each bind ties edits to this item; it is added after setText, so
            // filling the field does not count as an edit.
            val watcher = FreeTextWatcher(item)
            this@FreeTextHolder.watcher = watcher

            editText.addTextChangedListener(watcher)
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList<TextView>(editText)

            fieldHelper.styleCardItems(fields)
        }

        /**
         * Only afterTextChanged does anything; it copies the full text, so every keystroke
         * replaces item.value.
         */
        private inner class FreeTextWatcher(private val item: FormItem) : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                item.value = s.toString()
            }
        }

    }

    /**
     * Keeps a date in item.value as an ISO date and displays it with slashes; a tap opens
     * DateTimePickerDialog with the time part hidden.
     */
    inner class DateFieldHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var dateField: TextView
            private set

        /**
         * Returns null for an empty value, otherwise the date parsed by DateUtils.parseIsoDateAlt.
         */
        private fun parseDate(formItem: FormItem) : LocalDate? {

            val text = formItem.value

            if (StringUtils.isNotEmpty(text)) {

                return DateUtils.parseIsoDateAlt(text)
            }

            return null
        }

        init {
            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            dateField = itemView.findViewById(R.id.label_edit)

            dateField.hint = actionHelper.getString("job_form.labels.select_date")

            attachViews()
        }

        /**
         * Puts the optional min_date and max_date from the item's config into the argument bundle,
         * along with the current value reformatted with slashes, show_time false and the level,
         * then shows the dialog tagged with the item key. On success the dialog's slash-formatted
         * string is parsed, stored in the item as ISO and shown with slashes, so the stored and
         * the shown forms differ. Errors are ignored.
         */
        private fun openDatePicker(item: FormItem, holder: DateFieldHolder, adapter: FormAdapter, view: View) {

            val fragment = DateTimePickerDialog()

            val bundle = Bundle()

            val minDateValue = JsonHelper.getStringOrNull(item.config, "min_date")
            val maxDateValue = JsonHelper.getStringOrNull(item.config, "max_date")

            if (StringUtils.isNotEmpty(minDateValue)) {

                bundle.putString("min_date", minDateValue)
            }

            if (StringUtils.isNotEmpty(maxDateValue)) {

                bundle.putString("max_date", maxDateValue)
            }

            if (StringUtils.isNotEmpty(item.value)) {

                bundle.putString("value", DateUtils.formatSlashDate(holder.parseDate(item)))
            }

            bundle.putBoolean("show_time", false)

            bundle.putLevel(adapter.level)

            fragment.arguments = bundle

            fragment.show(adapter.childFragmentManager, item.key)

            fragment.setCallback(object : ResultCallback<String>() {

                override fun onSuccess(value: String) {

                    val date = DateUtils.parseSlashDate(value)

                    val iso = DateUtils.formatIsoDate(date)

                    item.value = iso

                    val formatted = DateUtils.formatSlashDate(date)

                    holder.dateField.text = formatted
                }

                override fun onError(errors: List<String>) {

                }

            })
        }

        /**
         * Sets the click listener again on each bind so the picker acts on the item just bound.
         */
        override fun bind(item: FormItem) {
            super.bind(item)

            val date = parseDate(item)

            val formatted = DateUtils.formatSlashDate(date)

            dateField.text = formatted

            dateField.setOnClickListener(null)
            dateField.setOnClickListener {

                openDatePicker(item, this@DateFieldHolder, this@FormAdapter, it)
            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(dateField)

            fieldHelper.styleCardItems(fields)
        }

    }

    /**
     * Stores a time in the form made by DateUtils.formatTime and shows it in AM/PM form; a tap
     * opens a platform TimePickerDialog in 12-hour mode.
     */
    inner class TimeFieldHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var timeField: TextView
            private set

        init {
            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            timeField = itemView.findViewById(R.id.label_edit)

            timeField.hint = actionHelper.getString("job_form.labels.select_time")

            attachViews()
        }

        /**
         * Starts the picker at the stored time, or at the current local time when the value is
         * empty or cannot be parsed; a parse failure is sent to Sentry and the dialog still opens.
         */
        private fun openTimePicker(item: FormItem, adapter: FormAdapter, holder: TimeFieldHolder, view: View) {

            val context = adapter.context

            var date = LocalTime.now()

            try {

                if (StringUtils.isNotEmpty(item.value)) {

                    date = DateUtils.parseTime(item.value)
                }

            } catch (ex: Exception) {

                Sentry.captureException(ex)
            }

            val dialog = TimePickerDialog(context, { picker, hour, minute ->

                onTimeSet(holder, item, picker, hour, minute)

            }, date.hour, date.minute, false)

            dialog.show()
        }

        /**
         * Example: picking hour 14 and minute 5 builds LocalTime 14:05, which is shown in AM/PM
         * form and stored in formatTime's form.
         */
        private fun onTimeSet(holder: TimeFieldHolder, item: FormItem, picker: TimePicker, hour: Int, minute: Int) {

            val time = LocalTime.of(hour, minute)

            val formatted = DateUtils.formatAmPmTime(time)

            holder.timeField.text = formatted

            val value = DateUtils.formatTime(time)

            item.value = value
        }

        /**
         * Unlike the picker, this parse is not wrapped in a catch; an empty value leaves the field
         * showing its hint.
         */
        override fun bind(item: FormItem) {
            super.bind(item)

            if (StringUtils.isNotEmpty(item.value)) {

                val date = DateUtils.parseTime(item.value)

                val formatted = DateUtils.formatAmPmTime(date)

                timeField.text = formatted
            }

            timeField.setOnClickListener(null)
            timeField.setOnClickListener {

                openTimePicker(item, this@FormAdapter, this@TimeFieldHolder, it)
            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(timeField)

            fieldHelper.styleCardItems(fields)
        }

    }

    /**
     * Lists option names in a SingleSpinner and stores the id of the chosen option, not its name.
     */
    inner class SingleSelectHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        private var spinner: SingleSpinner

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            spinner = itemView.findViewById(R.id.label_edit)

            spinner.hint = actionHelper.getString("job_form.labels.select_one")

            attachViews()
        }

        /**
         * Indexes options by the spinner position, which lines up because the names were added in
         * the same order; notifyDataSetChanged then runs filterVisible again, so fields that
         * depend on this choice appear or hide.
         */
        private fun onOptionSelected(options: GroupList2, item: FormItem, adapter: FormAdapter, which: Int) {

            item.value = options[which].id

            adapter.notifyDataSetChanged()
        }

        override fun bind(item: FormItem) {
            super.bind(item)
            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)
            val options = item.options
            val value = item.value

            for (option in options) {

                adapter.add(option.name)
            }

            // The spinner is disabled for items marked required.
            spinner.isEnabled = !item.isRequired

            spinner.setAdapter(adapter) { which ->

                onOptionSelected(options, item, this@FormAdapter, which)
            }

            // Selects the first option whose id equals the stored value; if none matches, nothing
            // is selected.
            if (StringUtils.isNotEmpty(value)) {

                for (i in 0 .. options.size - 1) {

                    if (value == options[i].id) {

                        spinner.setSelected(i)
                        return
                    }
                }

            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList<TextView>(spinner)

            fieldHelper.styleCardItems(fields)

        }

    }

    /**
     * Stores the selected option ids as one comma-separated string in item.value.
     */
    inner class MultiSelectHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var multiSpinner: MultiSpinner
            private set

        init {
            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            multiSpinner = itemView.findViewById(R.id.label_edit)

            multiSpinner.hint = actionHelper.getString("job_form.labels.select_one_or_more")
            attachViews()
        }

        /**
         * Reads the selection from the spinner rather than from the isSelected argument and joins
         * the ids of the checked options in option order. Example: with option ids a, b and c and
         * both b and c checked, the value is "b,c"; with none checked it is an empty string. It
         * then refreshes the adapter so dependent fields update.
         */
        private fun onOptionsChanged(holder: MultiSelectHolder, options: GroupList2, item: FormItem, adapter: FormAdapter, isSelected: BooleanArray) {

            val selected = holder.multiSpinner.getSelected()

            var ids = ""

            for (i in 0..options.size - 1) {

                if (selected[i]) {

                    val id = options[i].id

                    if (StringUtils.isEmpty(ids)) {

                        ids = id

                    } else {

                        ids += "," + id
                    }
                }
            }

            item.value = ids

            adapter.notifyDataSetChanged()
        }

        override fun bind(item: FormItem) {
            super.bind(item)
            val options = item.options
            val value = item.value

            val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item)

            for (option in options) {

                adapter.add(option.name)
            }

            val selected = BooleanArray(options.size)

            // An empty value splits to a single empty part, which dropLastWhile removes, so the
            // check below skips the marking step and every option starts unselected.
            val ids = Arrays.asList(*value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())

            val split = value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            if (split.isNotEmpty()) {

                for (i in 0..options.size - 1) {

                    val option = options[i]

                    // Membership is an exact string match on the option ids.
                    selected[i] = ids.contains(option.id)
                }

            }

            multiSpinner.setAdapter(adapter, false) { isSelected ->

                onOptionsChanged(this@MultiSelectHolder, options, item, this@FormAdapter, isSelected)
            }

            multiSpinner.setSelected(selected)
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList<TextView>(multiSpinner)

            fieldHelper.styleCardItems(fields)
        }

    }

    /**
     * Maps item.min..item.max onto a discrete slider whose positions start at 0, and stores min
     * plus the position as the value.
     */
    inner class RangeHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var slider: DiscreteSlider
            private set

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            slider = itemView.findViewById(R.id.label_edit)

            attachViews()
        }

        /**
         * Example: with min 5 and slider position 3, the stored value is "8".
         */
        private fun onSliderChanged(item: FormItem, holder: RangeHolder, value: Int) {

            val numberValue = item.min + value

            holder.slider.setPosition(value)

            item.value = numberValue.toString()

        }

        override fun bind(item: FormItem) {
            super.bind(item)
            val value = item.value

            // A stored value becomes a position by subtracting min, so "8" with min 5 gives 3, and
            // a value that is not a number throws from parseInt. An empty value is replaced by
            // min, so an untouched slider still submits its lowest value.
            if (StringUtils.isNotEmpty(value)) {

                slider.setPosition((Integer.parseInt(value) - item.min).toInt())

            } else {

                item.value = item.min.toString()
            }

            // The tick count includes both ends: min 5 and max 10 give 6 ticks.
            slider.setTickMarkCount((item.max - item.min + 1).toInt())

            slider.setOnDiscreteSliderChangeListener { value ->

                onSliderChanged(item, this@RangeHolder, value)
            }
        }

        /**
         * Passes an empty field list, colours the slider's backdrop with the fully opaque accent
         * colour and tints the default thumb with the secondary colour.
         */
        override fun attachViews() {
            super.attachViews()

            val fields = ArrayList<TextView>()

            fieldHelper.styleCardItems(fields)

            slider.setBackdropFillColor(UiUtils.withAlpha(fieldHelper.accentTextColor, 1f))
            slider.setBackdropStrokeColor(UiUtils.withAlpha(fieldHelper.accentTextColor, 1f))

            val bitmap = UiUtils.drawableToBitmap(context.resources, R.drawable.default_thumb)

            val tinted = UiUtils.tintBitmap(context, bitmap, fieldHelper.secondaryColor)

            val drawable = BitmapDrawable(context.resources, tinted)

            slider.setThumb(drawable)

        }
    }

    /**
     * Edits a number as text, with a hint line built from item.min and item.max when either is
     * set.
     */
    inner class NumericHolder(itemView: View) : FormItemHolder(itemView) {

        private var watcher: TextWatcher? = null

        private var divider: View
        private var editText: EditText
        private var hintLabel: TextView

        init {
            label = itemView.findViewById<TextView>(R.id.label)
            divider = itemView.findViewById(R.id.divider)
            editText = itemView.findViewById(R.id.label_edit)
            hintLabel = itemView.findViewById(R.id.hint_label)
            attachViews()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            // Uses the same watcher swap as FreeTextHolder, so setText does not update the
            // previously bound item.
            editText.removeTextChangedListener(watcher)

            editText.setText(item.value)

            val watcher = NumericTextWatcher(item)
            this@NumericHolder.watcher = watcher

            editText.addTextChangedListener(watcher)

            // Long.MIN_VALUE and Long.MAX_VALUE stand for an absent bound. Example: min 1 with max
            // left at Long.MAX_VALUE gives the min label followed by " 1 ". When both bounds are
            // unset, hintLabel keeps whatever text it had.
            if (item.min != java.lang.Long.MIN_VALUE || item.max != java.lang.Long.MAX_VALUE) {

                var hint = ""

                if (item.min != java.lang.Long.MIN_VALUE) {

                    hint += String.format("%s %d ", actionHelper.getString("job_form.labels.min"), item.min)
                }

                if (item.max != java.lang.Long.MAX_VALUE) {

                    hint += String.format("%s %d ", actionHelper.getString("job_form.labels.max"), item.max)
                }

                hintLabel.text = hint
            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList<TextView>(editText)

            fieldHelper.styleCardItems(fields)

        }

        /**
         * Stores the raw text without parsing or range checks; the bounds appear only in the hint.
         */
        private inner class NumericTextWatcher(private val item: FormItem) : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                item.value = s.toString()
            }
        }

    }

    /**
     * Offers only those options of the item whose ids appear in the current user's additional
     * field for this item's key, and loads them only when a user is logged in.
     */
    inner class RemoteSelectHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var spinner: SingleSpinner
            private set

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            spinner = itemView.findViewById(R.id.label_edit)

            spinner.hint = actionHelper.getString("job_form.labels.select_one")

            attachViews()
        }

        private fun onRemoteOptionSelected(ids: List<Group2>, item: FormItem, which: Int) {

            item.value = ids[which].id
        }

        /**
         * Reads the logged-in user's additional field under item.key, splits it on commas, keeps
         * the options whose id equals one of those parts and fills the spinner with their names in
         * option order. Example: options a, b and c with a field value of "c,a" show a and then c.
         * The chosen index maps into the filtered list, and no adapter refresh follows, unlike
         * SingleSelectHolder.
         */
        private fun loadOptions(adapter: FormAdapter, item: FormItem, options: GroupList2, holder: RemoteSelectHolder, value: String) {

            val formAdapter = ArrayAdapter<String>(adapter.context, android.R.layout.simple_spinner_item)

            val userService = UserService(adapter.context, adapter.level)
            // currentUser is asserted non-null; this runs inside AuthGuard.ifLoggedIn, called from
            // bind.
            val user = userService.currentUser()!!

            val fieldValue = user.getAdditionalField(item.key)
            val ids = fieldValue.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

            val filtered = CollectionUtil.filter(options, object : Predicate<Group2>() {

                override fun apply(input: Group2): Boolean {

                    for (id in ids) {

                        if (input.id == id) {

                            return true
                        }
                    }

                    return false
                }
            })

            for (option in filtered) {

                formAdapter.add(option.name)
            }

            holder.spinner.setAdapter(formAdapter) { which ->

                onRemoteOptionSelected(filtered, item, which)
            }

            // Restores the selection only if the stored id is still in the filtered list.
            if (StringUtils.isNotEmpty(value)) {

                for (i in 0 .. filtered.size - 1) {

                    if (value == filtered[i].id) {

                        holder.spinner.setSelected(i)

                        return
                    }
                }

            }
        }

        /**
         * options and value are read before the guard, so the lambda uses the values from this
         * bind.
         */
        override fun bind(item: FormItem) {
            super.bind(item)

            val options = item.options
            val value = item.value

            AuthGuard.ifLoggedIn(context, level) {

                loadOptions(this@FormAdapter, item, options, this@RemoteSelectHolder, value)
            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList<TextView>(spinner)

            fieldHelper.styleCardItems(fields)

        }

    }

    /**
     * Shows a stored location string. A tap posts a LocationRequestEvent on the default EventBus
     * and shows the progress bar, which stays visible until the next bind hides it.
     */
    inner class LocationHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        val progressBar: ProgressBar
        private var locationField: TextView

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            progressBar = itemView.findViewById(R.id.location_fetch_indicator)
            locationField = itemView.findViewById(R.id.label_edit)

            locationField.hint = actionHelper.getString("job_form.labels.select_location")

            attachViews()
        }

        /**
         * The visible progress bar acts as a guard, so repeated taps while a request is pending
         * post only one event.
         */
        private fun onLocationClicked(holder: LocationHolder, item: FormItem, view: View) {

            if (holder.progressBar.visibility != View.VISIBLE) {

                holder.progressBar.visibility = View.VISIBLE

                EventBus.getDefault().post(LocationRequestEvent(item))
            }

        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val value = item.value

            // Every bind hides the progress bar and so ends any pending-request state; an empty
            // value leaves the field's text as it was.
            progressBar.visibility = View.GONE

            if (StringUtils.isNotEmpty(value)) {

                locationField.setText(value)
            }

            locationField.setOnClickListener(null)
            locationField.setOnClickListener { view ->

                onLocationClicked(this@LocationHolder, item, view)
            }
        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(locationField)

            fieldHelper.styleCardItems(fields)

        }

    }

    /**
     * Shows the file name of an image path or URL along with a preview; a tap posts FormItemFlag
     * with true for this item.
     */
    inner class PhotoHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        private var pathField: TextView
        private var imageView: ImageView

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            pathField = itemView.findViewById(R.id.label_edit)
            imageView = itemView.findViewById(com.facebook.R.id.image)

            pathField.hint = actionHelper.getString("job_form.labels.select_or_take_image")

            attachViews()
        }

        private fun onPhotoClicked(item: FormItem, view: View) {

            EventBus.getDefault().post(FormItemFlag(item, true))
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val value = item.value

            if (StringUtils.isNotEmpty(value)) {

                // Shows the part after the last slash as the name. Example: "/a/b/img.jpg" shows
                // "img.jpg".
                val split = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                val last = split[split.size - 1]

                pathField.setText(last)

                imageView.visibility = View.VISIBLE

                // Values starting with http are loaded by Picasso as a URL string; anything else
                // is treated as a local file path.
                if (value.startsWith("http")) {

                    Picasso.get().load(value).into(imageView)

                } else {

                    Picasso.get().load(File(value)).into(imageView)
                }

            } else {

                pathField.text = ""
                imageView.visibility = View.GONE
            }

            pathField.setOnClickListener(null)
            pathField.setOnClickListener { view ->

                onPhotoClicked(item, view)
            }

        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(pathField)

            fieldHelper.styleCardItems(fields)

        }

    }

    /**
     * Displays values the same way as PhotoHolder, but with a take-image hint, and a tap posts
     * FormItemFlag with false, so the receiver can tell the two fields apart.
     */
    inner class CameraHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        private var pathField: TextView
        private var imageView: ImageView

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            pathField = itemView.findViewById(R.id.label_edit)
            imageView = itemView.findViewById(com.facebook.R.id.image)

            pathField.hint = actionHelper.getString("job_form.labels.take_image")

            attachViews()
        }

        private fun onCameraClicked(item: FormItem, view: View) {

            EventBus.getDefault().post(FormItemFlag(item, false))
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val value = item.value

            if (StringUtils.isNotEmpty(value)) {

                val split = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                val last = split[split.size - 1]

                pathField.setText(last)

                imageView.visibility = View.VISIBLE

                // As in PhotoHolder, a URL is passed as a string and anything else as a local file.
                if (value.startsWith("http")) {

                    Picasso.get().load(value).into(imageView)

                } else {

                    Picasso.get().load(File(value)).into(imageView)
                }

            } else {

                pathField.text = ""
                imageView.visibility = View.GONE
            }

            pathField.setOnClickListener(null)
            pathField.setOnClickListener { view ->

                onCameraClicked(item, view)
            }

        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(pathField)

            fieldHelper.styleCardItems(fields)

        }

    }

    /**
     * Stores a zoned date-time in formatDefaultDateTime's form and shows it with AM/PM.
     */
    inner class DateTimeFieldHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View
        var dateTimeField: TextView
            private set

        /**
         * An empty value gives the current time, so bind shows now while item.value stays empty
         * until the user picks something.
         */
        private fun parseDateTime(formItem: FormItem) : ZonedDateTime {

            val text = formItem.value

            var date = ZonedDateTime.now()

            if (StringUtils.isNotEmpty(text)) {

                date = DateUtils.parseZonedDateTime(text)

            }

            return date
        }

        init {
            label = itemView.findViewById<TextView>(R.id.label)

            divider = itemView.findViewById(R.id.divider)
            dateTimeField = itemView.findViewById(R.id.label_edit)

            dateTimeField.hint = actionHelper.getString("job_form.labels.select_date_time")

            attachViews()
        }

        /**
         * Works like the date picker, but passes the raw stored value, show_time true and the
         * five_minute_interval flag from config, which defaults to false. On success the result is
         * parsed as a zoned date-time, stored in the default form and shown with AM/PM; errors are
         * ignored.
         */
        private fun openDateTimePicker(item: FormItem, adapter: FormAdapter, holder: DateTimeFieldHolder, view: View) {

            val fragment = DateTimePickerDialog()

            val bundle = Bundle()

            val minDateValue = JsonHelper.getStringOrNull(item.config, "min_date")
            val maxDateValue = JsonHelper.getStringOrNull(item.config, "max_date")
            val isFiveMinuteInterval = JsonHelper.getBooleanOr(item.config, "five_minute_interval", false)

            if (StringUtils.isNotEmpty(minDateValue)) {

                bundle.putString("min_date", minDateValue)
            }

            if (StringUtils.isNotEmpty(maxDateValue)) {

                bundle.putString("max_date", maxDateValue)
            }

            if (StringUtils.isNotEmpty(item.value)) {

                bundle.putString("value", item.value)
            }

            bundle.putBoolean("show_time", true)

            bundle.putLevel(adapter.level)

            bundle.putBoolean("five_minute_interval", isFiveMinuteInterval)

            fragment.arguments = bundle

            fragment.show(adapter.childFragmentManager, item.key)

            fragment.setCallback(object : ResultCallback<String>() {

                override fun onSuccess(value: String) {

                    val date = DateUtils.parseZonedDateTime(value)

                    item.value = DateUtils.formatDefaultDateTime(date)

                    val formatted = DateUtils.formatDateTimeWithAmPm(date)

                    holder.dateTimeField.text = formatted
                }

                override fun onError(errors: List<String>) {

                }

            })
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val date = parseDateTime(item)

            val formatted = DateUtils.formatDateTimeWithAmPm(date)

            dateTimeField.text = formatted

            dateTimeField.setOnClickListener(null)
            dateTimeField.setOnClickListener {

                openDateTimePicker(item, this@FormAdapter, this@DateTimeFieldHolder, it)
            }

        }

        override fun attachViews() {
            super.attachViews()

            val fields = Arrays.asList(dateTimeField)

            fieldHelper.styleCardItems(fields)
        }

    }

    /**
     * Edits a list of strings kept in item.value as a JSON array, using a nested RecyclerView
     * backed by an ObservableArrayList; any change to the list writes the JSON again.
     */
    inner class CollectionHolder(itemView: View) : FormItemHolder(itemView) {

        /**
         * Assigned in bind; onAddClicked reads it, so it is set only after the first bind.
         */
        private lateinit var adapter: LoadState

        private val addButton: ImageView = itemView.findViewById(R.id.add_item)

        /**
         * Replaced with a fresh list on each bind, so callbacks registered on the old list no
         * longer reach the new adapter.
         */
        private var values = ObservableArrayList<String>()

        private val starView: TextView

        private val recyclerView: RecyclerView

        init {

            label = itemView.findViewById<TextView>(R.id.label)

            starView = itemView.findViewById(R.id.star)

            recyclerView = itemView.findViewById(R.id.collection)

            starView.visibility = View.GONE

            attachViews()

            // Set once here; it reads holder.values when clicked, so it always appends to the list
            // from the latest bind.
            addButton.setOnClickListener { view ->

                onAddClicked(this@CollectionHolder, view)
            }

        }

        /**
         * Appending an empty string fires the list callback, which saves the JSON with a new empty
         * entry, for example ["x"] becoming ["x",""]; the adapter is then told to redraw.
         */
        private fun onAddClicked(holder: CollectionHolder, view: View) {

            holder.values.add("")

            holder.adapter.notifyDataSetChanged()
        }

        private fun onValuesChanged(holder: CollectionHolder, item: FormItem) {

            holder.saveValues(item)
        }

        /**
         * Builds the whole array again from values each time. Example: values "a" and "" become
         * the JSON text ["a",""].
         */
        private fun saveValues(item: FormItem) {

            val builder = JsonArrayBuilder()

            for (value in values) {

                builder.addString(value)
            }

            val array = builder.build()

            val json = array.toString()

            item.value = json
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            values = ObservableArrayList<String>()

            // item.value is parsed as a JSON array and each entry is read as a string into the new
            // list before the callback is registered, so loading does not trigger a save.
            val array = JsonHelper.parseArray(item.value)

            for (i in 0 .. array.length() - 1) {

                values.add(array.getString(i))
            }

            label!!.text = item.label

            val manager = LinearLayoutManager(context)

            adapter = LoadState(context, values, level)

            recyclerView.layoutManager = manager
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapter

            // Swipe handling is attached to the nested list through ItemTouchHelper, using the
            // adapter just created.
            val swipeHandler = SwipeCallback(adapter, true, false, false)

            val touchHelper = ItemTouchHelper(swipeHandler)

            touchHelper.attachToRecyclerView(recyclerView)

            // Every kind of list change, including insert, remove and move, saves the full list
            // back to the item.
            values.addOnListChangedCallback(object: ObservableList.OnListChangedCallback<ObservableList<String>>() {

                override fun onChanged(sender: ObservableList<String>?) {

                    onValuesChanged(this@CollectionHolder, item)
                }

                override fun onItemRangeChanged(sender: ObservableList<String>?, positionStart: Int, itemCount: Int) {

                    onValuesChanged(this@CollectionHolder, item)
                }

                override fun onItemRangeInserted(sender: ObservableList<String>?, positionStart: Int, itemCount: Int) {

                    onValuesChanged(this@CollectionHolder, item)
                }

                override fun onItemRangeMoved(sender: ObservableList<String>?, fromPosition: Int, toPosition: Int, itemCount: Int) {

                    onValuesChanged(this@CollectionHolder, item)
                }

                override fun onItemRangeRemoved(sender: ObservableList<String>?, positionStart: Int, itemCount: Int) {

                    onValuesChanged(this@CollectionHolder, item)
                }

            })
        }

        /**
         * Tints the plus icon with the secondary colour and gives the nested list the card
         * surface.
         */
        override fun attachViews() {
            super.attachViews()

            val icon = UiUtils.getTintedBitmap(context, R.drawable.plus_black, fieldHelper.secondaryColor)

            addButton.setImageBitmap(icon)

            val fields = listOf(label!!)

            fieldHelper.styleCardWithText(itemView, fields, emptyList())
            fieldHelper.setCardSurface(recyclerView)

        }

    }

    /**
     * Stores the switch state as the text "true" or "false".
     */
    inner class ToggleHolder(itemView: View) : FormItemHolder(itemView) {

        private var divider: View

        private var switchButton: SwitchButton

        init {
            label = itemView.findViewById<TextView>(R.id.label)
            divider = itemView.findViewById(R.id.divider)
            switchButton = itemView.findViewById(R.id.label_edit)
            attachViews()
        }

        private fun onToggled(item: FormItem, button: SwitchButton, isChecked: Boolean) {

            item.value = isChecked.toString()
        }

        override fun bind(item: FormItem) {
            super.bind(item)

            val value = item.value

            // parseBoolean is true only for "true", ignoring case, so an empty or any other value
            // shows the switch as off.
            val isChecked = java.lang.Boolean.parseBoolean(value!!)

            switchButton.isChecked = isChecked

            // Each bind replaces the listener, so toggles write into the item just bound.
            switchButton.setOnCheckedChangeListener { button, isChecked ->

                onToggled(item, button, isChecked)
            }

        }

        override fun attachViews() {
            super.attachViews()
        }

    }

}
