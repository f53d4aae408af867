// The minified build's name for androidx.constraintlayout.widget.ConstraintSet (served): each member hands on to the real one.
package androidx.constraintlayout.widget;

public class d_2 extends ConstraintSet {
    public void h(int startID, int startSide, int endID, int endSide) {
        connect(startID, startSide, endID, endSide);
    }

    public void c(ConstraintLayout layout) {
        applyTo(layout);
    }

    public void p(int viewId, String ratio) {
        setDimensionRatio(viewId, ratio);
    }
}
