// Stand-in for the minified progress dialog (ta.b_2) the QR task holds while it checks a scanned code: a plain
// ProgressDialog; c() closes it.
package ta;

import android.app.ProgressDialog;
import android.content.Context;

public class b_2 extends ProgressDialog {
    public b_2(Context context) {
        super(context);
    }

    public void c() {
        dismiss();
    }
}
