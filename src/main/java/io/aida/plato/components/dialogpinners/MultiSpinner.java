/*
 * Keeps one boolean per adapter item and rebuilds the text from those flags after setItems and
 * setSelected. The dialog edits a copy of the flags, so Cancel changes nothing, while OK copies
 * them back through setSelected and then notifies the listener. setItems has to come first: until
 * then the dialog does not open and setSelected accepts only an empty array.
 */
package io.aida.plato.components.dialogpinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A text field that opens a multiple-choice dialog of the adapter's items when tapped and shows
 * the chosen items comma-joined. selected is indexed like the adapter.
 */
public class MultiSpinner extends AppCompatTextView {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private ArrayAdapter<String> adapter;
    /**
     * Empty until setItems, so refreshText shows nothing and setSelected rejects any non-empty
     * array.
     */
    private boolean[] selected = new boolean[0];
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context) {
        super(context);
        setOnClickListener(v -> showDialog());
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    public void setItems(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        // Sized from the adapter's count at this moment; items added to the adapter later get no
        // flag.
        this.selected = new boolean[adapter.getCount()];
        for (int i = 0; i < selected.length; i++) {
            selected[i] = allSelected;
        }
        refreshText();
    }

    /** The name the form adapter gives setItems. */
    public void setAdapter(ArrayAdapter<String> adapter, boolean allSelected, MultiSpinnerListener listener) {
        setItems(adapter, allSelected, listener);
    }

    /**
     * Returns the field itself, not a copy.
     */
    public boolean[] getSelected() {
        return selected;
    }

    public void setSelected(boolean[] selected) {
        // A length mismatch is ignored silently, e.g. a 3-flag array against a 4-item adapter
        // leaves the selection unchanged.
        if (selected.length != this.selected.length) {
            return;
        }
        System.arraycopy(selected, 0, this.selected, 0, selected.length);
        refreshText();
    }

    private void showDialog() {
        if (adapter == null || !isEnabled()) {
            return;
        }
        final CharSequence[] labels = new CharSequence[adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = adapter.getItem(i);
        }
        // Cloned so ticks made before Cancel never reach selected.
        final boolean[] choice = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(labels, choice, (dialog, which, isChecked) -> choice[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    setSelected(choice);
                    if (listener != null) {
                        // The listener receives the field array after the copy, not the dialog's
                        // copy.
                        listener.onItemsSelected(selected);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void refreshText() {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                chosen.add(adapter.getItem(i));
            }
        }
        // Joined in adapter order, e.g. items A, B, C with flags true, false, true show "A, C"; no
        // flags set gives empty text.
        setText(android.text.TextUtils.join(", ", chosen));
    }
}
