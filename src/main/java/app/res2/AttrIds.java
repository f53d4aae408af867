/*
 * Holds plain integer constants: three selection modes, twelve state codes and two arrays of
 * attribute ids.
 */
package app.res2;

public final class AttrIds {

    /**
     * Modes and states both start at 0, so a value has meaning only within its own family.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /**
     * The twelve states run from 0 to 11 with no gaps.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_EMPTY = 4;
    public static final int STATE_RETRY = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_HIDDEN = 7;
    public static final int STATE_SHOWN = 8;
    public static final int STATE_NINTH = 9;
    public static final int STATE_TENTH = 10;
    public static final int STATE_ELEVENTH = 11;

    /**
     * Array order fixes each value's index. TAB_STYLE_ATTRS has three entries and SLIDER_ATTRS has
     * thirteen consecutive ones.
     */
    public static final int[] TAB_STYLE_ATTRS = {
            2130969845,
            2130969846,
            2130969847
    };

    public static final int[] SLIDER_ATTRS = {
            2130969848,
            2130969849,
            2130969850,
            2130969851,
            2130969852,
            2130969853,
            2130969854,
            2130969855,
            2130969856,
            2130969857,
            2130969858,
            2130969859,
            2130969860
    };

}
