// Stand-in for agency.tango.android:avatar-view (not served by any registry): only the members this app calls.
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round avatar image; while it has no image it draws the initial of the name it was given.
 */
public class AvatarView extends AppCompatImageView {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initial = "";

    public AvatarView(Context context) {
        super(context);
        init();
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        circlePaint.setColor(Color.GRAY);
    }

    /** The letter drawn while there is no image: the first letter of the name, upper case. */
    public void setPlaceholderName(String name) {
        initial = name == null || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase();
        invalidate();
    }

    public String getPlaceholderText() {
        return initial;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null && !initial.isEmpty()) {
            float r = Math.min(getWidth(), getHeight()) / 2f;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, circlePaint);
            textPaint.setTextSize(r);
            canvas.drawText(initial, getWidth() / 2f, getHeight() / 2f + r / 3f, textPaint);
            return;
        }
        super.onDraw(canvas);
    }
}
