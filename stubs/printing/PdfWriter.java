// Stand-in for the badge printer's writer that the ticket check-in hands its PDF to (the QL720 label printer's
// driver is not in the tree and no registry serves it): a device is not rebuilt here. write checks that the PDF is
// there and logs it; nothing is printed.
package printing;

import android.content.Context;
import android.util.Log;

import java.io.File;

public final class PdfWriter {
    public PdfWriter(Context context) {
    }

    public void write(File pdf) {
        if (!pdf.isFile()) {
            throw new IllegalArgumentException("No PDF to print: " + pdf);
        }
        Log.i("PdfWriter", "no printer here; the badge stays in " + pdf);
    }
}
