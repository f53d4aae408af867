// Stand-in for com.shaishavgandhi:login-buttons (not served by any registry): a plain button for the Twitter sign-in.
package com.shaishavgandhi.loginbuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TwitterButton extends AppCompatButton {
    public TwitterButton(Context context) {
        super(context);
    }

    public TwitterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
