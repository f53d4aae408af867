// Stand-in for zxing-android-embedded's BarcodeResult under the name the minified build gave it (e = getText).
package jc;

import com.google.zxing.Result;

public class b_2 {
    private final Result result;

    public b_2(Result result) {
        this.result = result;
    }

    public String e() {
        return result.getText();
    }
}
