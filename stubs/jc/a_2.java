// Stand-in for zxing-android-embedded's BarcodeCallback under the name the minified build gave it (b = barcodeResult,
// a = possibleResultPoints).
package jc;

import java.util.List;

public interface a_2 {
    void b(b_2 result);

    void a(List<oa.r_2> resultPoints);
}
