package io.aida.plato.components.dialogpinners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text field that opens a single-choice dialog of the adapter's items when tapped and shows
 * the chosen item. selected is the chosen index, or null before any choice.
 */
public class SingleSpinner extends AppCompatTextView {

    public interface SingleSpinnerListener {
        void onItemSelected(int index);
    }

    private ArrayAdapter<String> adapter;
    private Integer selected;
    private SingleSpinnerListener listener;

    public SingleSpinner(Context context) {
        super(context);
        setOnClickListener(v -> showDialog());
    }

    public SingleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    public void setItems(ArrayAdapter<String> adapter, SingleSpinnerListener listener) {
        this.adapter = adapter;
        this.listener = listener;
        this.selected = null;
        setText("");
    }

    /** The name the form adapter gives setItems. */
    public void setAdapter(ArrayAdapter<String> adapter, SingleSpinnerListener listener) {
        setItems(adapter, listener);
    }

    /** The name the targets screen gives setItems. */
    public void setOptions(ArrayAdapter<String> adapter, SingleSpinnerListener listener) {
        setItems(adapter, listener);
    }

    public Integer getSelected() {
        return selected;
    }

    /** Shows the item at index as chosen; the listener is not called. */
    public void setSelected(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        selected = index;
        setText(adapter.getItem(index));
    }

    private void showDialog() {
        if (adapter == null || !isEnabled()) {
            return;
        }
        final CharSequence[] labels = new CharSequence[adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = adapter.getItem(i);
        }
        new AlertDialog.Builder(getContext())
                .setSingleChoiceItems(labels, selected == null ? -1 : selected, (dialog, which) -> {
                    setSelected(which);
                    if (listener != null) {
                        listener.onItemSelected(which);
                    }
                    dialog.dismiss();
                })
                .show();
    }
}
