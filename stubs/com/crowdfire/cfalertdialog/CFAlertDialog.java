// Stand-in for com.crowdfire.cfalertdialog:cfalertdialog (not served by any registry): only the members this app calls.
package com.crowdfire.cfalertdialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** An alert with a title, multi-choice items and up to three buttons, shown as an AppCompat AlertDialog. */
public class CFAlertDialog {
    public enum CFAlertStyle { NOTIFICATION, ALERT, BOTTOM_SHEET }

    public enum CFAlertActionStyle { DEFAULT, NEGATIVE, POSITIVE }

    public enum CFAlertActionAlignment { START, END, CENTER, JUSTIFIED }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private int buttons;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setDialogStyle(CFAlertStyle style) {
            return this;
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setMultiChoiceItems(String[] items, boolean[] selected, DialogInterface.OnMultiChoiceClickListener listener) {
            builder.setMultiChoiceItems(items, selected, listener);
            return this;
        }

        /** The first button added is the positive one, the second the neutral one, the third the negative one. */
        public Builder addButton(String text, int textColor, int backgroundColor, CFAlertActionStyle style,
                                 CFAlertActionAlignment alignment, DialogInterface.OnClickListener listener) {
            switch (buttons++) {
                case 0: builder.setPositiveButton(text, listener); break;
                case 1: builder.setNeutralButton(text, listener); break;
                default: builder.setNegativeButton(text, listener); break;
            }
            return this;
        }

        public AlertDialog show() {
            return builder.show();
        }
    }
}
