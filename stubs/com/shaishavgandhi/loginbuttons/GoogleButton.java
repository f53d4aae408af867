// Stand-in for com.shaishavgandhi:login-buttons (not served by any registry): a plain button for the Google sign-in.
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class GoogleButton extends AppCompatButton {
    public GoogleButton(Context context) {
        super(context);
    }

    public GoogleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
