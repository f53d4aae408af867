/*
 * Builds an AlertDialog around two NumberPickers, one for the month and one for the year, starting
 * from the values in its arguments bundle. The listener is set separately and called only on OK,
 * with the year first and the month second (newInstance takes them the other way round). The
 * listener field is not stored in the bundle, so after the framework recreates the dialog it stays
 * null until set again, and OK then does nothing.
 */
package app.pickers;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * A dialog that picks a month (zero-based, 0 is January) and a year, starting at the ones it is given; OK tells the
 * listener (the targets screen's period selector).
 */
public final class MonthYearPickerModal extends DialogFragment {

    public interface OnPeriodSelectedListener {
        void onPeriodSelected(int year, int month);
    }

    private OnPeriodSelectedListener listener;

    public static MonthYearPickerModal newInstance(int month, int year) {
        MonthYearPickerModal modal = new MonthYearPickerModal();
        Bundle arguments = new Bundle();
        arguments.putInt("month", month);
        arguments.putInt("year", year);
        modal.setArguments(arguments);
        return modal;
    }

    public void setOnPeriodSelectedListener(OnPeriodSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker month = new NumberPicker(requireContext());
        month.setMinValue(0);
        month.setMaxValue(11);
        // The pickers hold indexes 0 to 11, and English short month names are shown in their
        // place, so the value passed on stays the zero-based month.
        month.setDisplayedValues(new DateFormatSymbols(Locale.ENGLISH).getShortMonths());
        month.setValue(requireArguments().getInt("month"));
        final NumberPicker year = new NumberPicker(requireContext());
        int startYear = requireArguments().getInt("year");
        // The year range runs ten years either side of the start: a start year Y gives Y-10 to
        // Y+10, so a year further away cannot be picked.
        year.setMinValue(startYear - 10);
        year.setMaxValue(startYear + 10);
        year.setValue(startYear);
        LinearLayout pickers = new LinearLayout(requireContext());
        pickers.addView(month);
        pickers.addView(year);
        return new AlertDialog.Builder(requireContext())
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // The year comes first here, matching onPeriodSelected(year, month).
                        listener.onPeriodSelected(year.getValue(), month.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
