// The snap helper the event home's card carousels attach, under the name the minified build gave it; hands on to
// the served recyclerview's PagerSnapHelper (a fling stops with one card in place).
package androidx.recyclerview.widget;

public class v_2 extends PagerSnapHelper {
}
