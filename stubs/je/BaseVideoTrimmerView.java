// Stand-in: the video trimmer library's base view under the package the minified build gave it (the app's
// VideoTrimmerView extends it); it is trimming.BaseVideoTrimmerView.
package je;

import android.content.Context;
import android.util.AttributeSet;

public abstract class BaseVideoTrimmerView extends trimming.BaseVideoTrimmerView {
    public BaseVideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
