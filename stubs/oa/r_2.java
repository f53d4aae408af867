// ZXing core's ResultPoint under the name the minified build gave it.
package oa;

public class r_2 extends com.google.zxing.ResultPoint {
    public r_2(float x, float y) {
        super(x, y);
    }
}
