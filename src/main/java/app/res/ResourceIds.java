/*
 * Holds fixed tables of Android attribute ids as int arrays, together with int constants that are
 * positions inside those arrays. Each array is the kind of int[] that
 * Context.obtainStyledAttributes takes, and the TypedArray it returns keeps the same order, so a
 * value is read back by its position. Each constant named styleableAttrs<P>_<k> holds the number k
 * and is below the length of the array named styleableAttrs<P>. For example, styleableAttrsX_3 is
 * 3 and picks 2130969170 out of the six-entry styleableAttrsX. Each array lists its ids in
 * ascending numeric order, so inserting or reordering an entry moves every position after it.
 */
package app.res;

/**
 * Only static data lives here. Every int constant has a literal initializer, which makes it a
 * compile-time constant that javac copies into each class using it. After changing one value,
 * those classes must be recompiled too, or they keep reading the old position.
 */
public final class ResourceIds {
    /**
     * 29 entries, so valid positions are 0 to 28. Constants exist for only some of them: none for
     * 4, 5, 6, 8, 11, 16, 18, 19, 21, 23 or 24. Worked case: styleableAttrs_13 is 13 and reads
     * 2130969170, which is the fourth entry of styleableAttrsX, not the fourteenth. The same id
     * sits at different positions in different arrays, so a position constant only fits the array
     * that matches its name.
     */
    public static final int[] styleableAttrs = {
            2130968661, 2130968669, 2130968670, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958,
            2130968959, 2130968998, 2130969015, 2130969016, 2130969065, 2130969170, 2130969178, 2130969186,
            2130969187, 2130969191, 2130969204, 2130969221, 2130969360, 2130969461, 2130969507, 2130969513,
            2130969514, 2130969645, 2130969648, 2130969799, 2130969809
    };

    /**
     * Single entry, so styleableAttrsT_0 is the only usable position. 16842931 is also position 0
     * of styleableAttrsA1, which means styleableAttrsT_0 and styleableAttrsA1_0 reach the same id
     * through two different arrays.
     */
    public static final int[] styleableAttrsT = {
            16842931
    };

    /**
     * Single entry, reached by styleableAttrsV_0. An index of 1 or more would be out of bounds.
     */
    public static final int[] styleableAttrsV = {
            16843071
    };

    /**
     * The constants from here on are interleaved across arrays, not grouped by them. Only the
     * value matters, not where a constant is declared. The part of a name before the last
     * underscore matches an array whose length is greater than the value; styleableAttrsX_3 is 3
     * and fits the six-entry styleableAttrsX.
     */
    public static final int styleableAttrsX_3 = 3;
    /**
     * styleableAttrsU0 has 125 entries, 0 to 124. Position 116 holds 2130969890, and the run
     * U0_114 to U0_124 covers its last eleven entries.
     */
    public static final int styleableAttrsU0_116 = 116;
    public static final int styleableAttrsN1_12 = 12;
    public static final int styleableAttrsU2_5 = 5;
    public static final int styleableAttrsX_4 = 4;
    public static final int styleableAttrsU0_117 = 117;
    public static final int styleableAttrsN1_13 = 13;
    public static final int styleableAttrsU2_10 = 10;
    public static final int styleableAttrsX_5 = 5;
    public static final int styleableAttrsU0_118 = 118;
    public static final int styleableAttrsN1_14 = 14;
    public static final int styleableAttrsU2_11 = 11;
    public static final int styleableAttrsU0_119 = 119;
    public static final int styleableAttrsN1_15 = 15;
    public static final int styleableAttrsU2_12 = 12;
    /**
     * styleableAttrsD has 8 entries, and D_0 to D_7 cover every one of them. D_0 reads 16842994,
     * the only id in that array below 2130968000.
     */
    public static final int styleableAttrsD_0 = 0;
    public static final int styleableAttrsU0_120 = 120;
    public static final int styleableAttrsN1_16 = 16;
    public static final int styleableAttrsU2_13 = 13;
    public static final int styleableAttrsD_1 = 1;
    public static final int styleableAttrsU0_121 = 121;
    public static final int styleableAttrsN1_17 = 17;
    public static final int styleableAttrsU2_14 = 14;
    public static final int styleableAttrsD_2 = 2;
    public static final int styleableAttrsU0_122 = 122;
    public static final int styleableAttrsN1_18 = 18;
    public static final int styleableAttrsU2_15 = 15;
    public static final int styleableAttrsD_3 = 3;
    public static final int styleableAttrsU0_123 = 123;
    public static final int styleableAttrsN1_19 = 19;
    public static final int styleableAttrsD_4 = 4;
    public static final int styleableAttrsU0_124 = 124;
    public static final int styleableAttrsN1_20 = 20;
    /**
     * styleableAttrsH2 has 30 entries. H2_0 to H2_29 cover every position except 1, which holds
     * 16843072 and has no constant.
     */
    public static final int styleableAttrsH2_0 = 0;
    public static final int styleableAttrsD_5 = 5;
    public static final int styleableAttrsN1_21 = 21;
    public static final int styleableAttrsH2_2 = 2;
    public static final int styleableAttrsD_6 = 6;
    public static final int styleableAttrsJ0_0 = 0;
    public static final int styleableAttrsN1_22 = 22;
    public static final int styleableAttrsH2_3 = 3;
    public static final int styleableAttrsD_7 = 7;
    public static final int styleableAttrsH2_4 = 4;
    public static final int styleableAttrsL0_0 = 0;
    public static final int styleableAttrsL1_1 = 1;
    public static final int styleableAttrsH2_5 = 5;
    /**
     * styleableAttrsM has 4 entries, and only positions 1 to 3 get constants. Position 0
     * (16843033) has none.
     */
    public static final int styleableAttrsM_1 = 1;
    public static final int styleableAttrsL0_1 = 1;
    public static final int styleableAttrsL1_5 = 5;
    public static final int styleableAttrsH2_6 = 6;
    public static final int styleableAttrsM_2 = 2;
    public static final int styleableAttrsL0_2 = 2;
    public static final int styleableAttrsL1_7 = 7;
    public static final int styleableAttrsH2_7 = 7;
    public static final int styleableAttrsM_3 = 3;
    public static final int styleableAttrsL0_3 = 3;
    public static final int styleableAttrsL1_8 = 8;
    public static final int styleableAttrsH2_8 = 8;
    public static final int styleableAttrsH2_9 = 9;
    /**
     * Q_0, Q0_0 and Q1_0 are all 0 but index three different arrays: Q_0 reads 16843074, Q0_0
     * reads 16842927 and Q1_0 reads 16843126.
     */
    public static final int styleableAttrsQ_0 = 0;
    public static final int styleableAttrsQ0_0 = 0;
    public static final int styleableAttrsQ1_0 = 0;
    public static final int styleableAttrsH2_10 = 10;
    public static final int styleableAttrsQ_1 = 1;
    public static final int styleableAttrsQ0_1 = 1;
    public static final int styleableAttrsQ1_2 = 2;
    public static final int styleableAttrsH2_11 = 11;
    public static final int styleableAttrsQ_2 = 2;
    public static final int styleableAttrsQ0_2 = 2;
    public static final int styleableAttrsH2_12 = 12;
    public static final int styleableAttrsQ_3 = 3;
    public static final int styleableAttrsQ0_3 = 3;
    public static final int styleableAttrsT1_0 = 0;
    public static final int styleableAttrsH2_13 = 13;
    public static final int styleableAttrsQ0_4 = 4;
    public static final int styleableAttrsT1_1 = 1;
    public static final int styleableAttrsH2_14 = 14;
    public static final int styleableAttrsV2_0 = 0;
    public static final int styleableAttrsQ0_5 = 5;
    public static final int styleableAttrsH2_15 = 15;
    public static final int styleableAttrsV2_1 = 1;
    public static final int styleableAttrsQ0_6 = 6;
    public static final int styleableAttrsW1_0 = 0;
    public static final int styleableAttrsH2_16 = 16;
    public static final int styleableAttrsV2_2 = 2;
    public static final int styleableAttrsQ0_7 = 7;
    public static final int styleableAttrsW1_1 = 1;
    public static final int styleableAttrsH2_17 = 17;
    public static final int styleableAttrsV2_3 = 3;
    public static final int styleableAttrsQ0_8 = 8;
    public static final int styleableAttrsW1_2 = 2;
    public static final int styleableAttrsH2_18 = 18;
    public static final int styleableAttrsV2_4 = 4;
    public static final int styleableAttrsW1_3 = 3;
    public static final int styleableAttrsH2_19 = 19;
    /**
     * Position 0 of styleableAttrs is 2130968661, which is also position 0 of styleableAttrsX.
     * Here the two arrays happen to agree; from position 2 on they do not.
     */
    public static final int styleableAttrs_0 = 0;
    public static final int styleableAttrsV2_5 = 5;
    public static final int styleableAttrsA1_0 = 0;
    public static final int styleableAttrsW1_4 = 4;
    public static final int styleableAttrsH2_20 = 20;
    public static final int styleableAttrs_1 = 1;
    public static final int styleableAttrsV2_6 = 6;
    public static final int styleableAttrsA1_3 = 3;
    public static final int styleableAttrsW1_5 = 5;
    public static final int styleableAttrsH2_21 = 21;
    public static final int styleableAttrs_2 = 2;
    public static final int styleableAttrsW1_6 = 6;
    public static final int styleableAttrsH2_22 = 22;
    public static final int styleableAttrs_3 = 3;
    public static final int styleableAttrsD0_1 = 1;
    public static final int styleableAttrsD1_0 = 0;
    public static final int styleableAttrsW1_7 = 7;
    public static final int styleableAttrsH2_23 = 23;
    public static final int styleableAttrs_7 = 7;
    public static final int styleableAttrsD0_2 = 2;
    public static final int styleableAttrsD1_1 = 1;
    public static final int styleableAttrsW1_8 = 8;
    public static final int styleableAttrsH2_24 = 24;
    public static final int styleableAttrs_9 = 9;
    public static final int styleableAttrsD0_3 = 3;
    public static final int styleableAttrsW1_9 = 9;
    public static final int styleableAttrsH2_25 = 25;
    public static final int styleableAttrs_10 = 10;
    public static final int styleableAttrsD0_4 = 4;
    public static final int styleableAttrsG1_0 = 0;
    public static final int styleableAttrsW1_10 = 10;
    public static final int styleableAttrsH2_26 = 26;
    public static final int styleableAttrs_12 = 12;
    public static final int styleableAttrsD0_5 = 5;
    public static final int styleableAttrsG1_1 = 1;
    public static final int styleableAttrsW1_11 = 11;
    public static final int styleableAttrsH2_27 = 27;
    public static final int styleableAttrs_13 = 13;
    public static final int styleableAttrsD0_6 = 6;
    public static final int styleableAttrsG1_2 = 2;
    public static final int styleableAttrsW1_12 = 12;
    public static final int styleableAttrsH2_28 = 28;
    public static final int styleableAttrs_14 = 14;
    public static final int styleableAttrsD0_7 = 7;
    public static final int styleableAttrsG1_3 = 3;
    public static final int styleableAttrsW1_13 = 13;
    public static final int styleableAttrsH2_29 = 29;
    public static final int styleableAttrs_15 = 15;
    public static final int styleableAttrsD0_8 = 8;
    public static final int styleableAttrsG1_4 = 4;
    public static final int styleableAttrsW1_14 = 14;
    public static final int styleableAttrs_17 = 17;
    public static final int styleableAttrsD0_9 = 9;
    public static final int styleableAttrsG1_5 = 5;
    public static final int styleableAttrsW1_15 = 15;
    /**
     * styleableAttrsL3 has 5 entries, and only the two ends get constants. L3_0 reads 16842752 and
     * L3_4 reads 2130969785.
     */
    public static final int styleableAttrsL3_0 = 0;
    public static final int styleableAttrs_20 = 20;
    public static final int styleableAttrsD0_10 = 10;
    public static final int styleableAttrsW1_16 = 16;
    public static final int styleableAttrsL3_4 = 4;
    public static final int styleableAttrs_22 = 22;
    public static final int styleableAttrsD0_11 = 11;
    public static final int styleableAttrsN1_0 = 0;
    public static final int styleableAttrs_25 = 25;
    public static final int styleableAttrsD0_12 = 12;
    public static final int styleableAttrsN1_1 = 1;
    public static final int styleableAttrsO2_0 = 0;
    public static final int styleableAttrsO3_0 = 0;
    public static final int styleableAttrs_26 = 26;
    public static final int styleableAttrsD0_13 = 13;
    public static final int styleableAttrsN1_2 = 2;
    public static final int styleableAttrsO2_1 = 1;
    public static final int styleableAttrsO3_1 = 1;
    public static final int styleableAttrs_27 = 27;
    public static final int styleableAttrsD0_14 = 14;
    public static final int styleableAttrsN1_3 = 3;
    public static final int styleableAttrsO2_2 = 2;
    public static final int styleableAttrsO3_2 = 2;
    public static final int styleableAttrs_28 = 28;
    /**
     * D0_17 and D0_18 read 2130969243 and 2130969340. styleableAttrsD0 has no constant for 15, 16,
     * 19 or 20.
     */
    public static final int styleableAttrsD0_17 = 17;
    public static final int styleableAttrsN1_4 = 4;
    public static final int styleableAttrsO2_3 = 3;
    public static final int styleableAttrsD0_18 = 18;
    public static final int styleableAttrsN1_5 = 5;
    public static final int styleableAttrsO2_4 = 4;
    public static final int styleableAttrsS3_0 = 0;
    public static final int styleableAttrsT_0 = 0;
    public static final int styleableAttrsN1_6 = 6;
    public static final int styleableAttrsS3_1 = 1;
    public static final int styleableAttrsU0_0 = 0;
    public static final int styleableAttrsN1_7 = 7;
    public static final int styleableAttrsU2_0 = 0;
    public static final int styleableAttrsS3_2 = 2;
    public static final int styleableAttrsV_0 = 0;
    public static final int styleableAttrsU0_1 = 1;
    public static final int styleableAttrsN1_8 = 8;
    public static final int styleableAttrsU2_1 = 1;
    /**
     * The only constant between U0_1 and U0_114. It reads 2130969479, the 85th entry of
     * styleableAttrsU0.
     */
    public static final int styleableAttrsU0_84 = 84;
    public static final int styleableAttrsN1_9 = 9;
    public static final int styleableAttrsU2_2 = 2;
    public static final int styleableAttrsX_0 = 0;
    public static final int styleableAttrsU0_114 = 114;
    public static final int styleableAttrsN1_10 = 10;
    public static final int styleableAttrsU2_3 = 3;
    public static final int styleableAttrsX_2 = 2;
    public static final int styleableAttrsU0_115 = 115;
    public static final int styleableAttrsN1_11 = 11;
    public static final int styleableAttrsU2_4 = 4;

    /**
     * Six entries with constants at 0, 2, 3, 4 and 5; position 1 (2130968669) has none. Five of
     * the six ids also appear in styleableAttrs, at positions 0, 1, 13, 26 and 28. 2130968903 at
     * position 2 is the only id found in neither that array nor its constants.
     */
    public static final int[] styleableAttrsX = {
            2130968661,
            2130968669,
            2130968903,
            2130969170,
            2130969648,
            2130969809
    };

    /**
     * The first entry is below every other one, which keeps the ascending order the position
     * constants rely on. Prepending an id would shift D_0 to D_7 by one.
     */
    public static final int[] styleableAttrsD = {
            16842994,
            2130968719,
            2130968720,
            2130969348,
            2130969349,
            2130969458,
            2130969604,
            2130969611
    };

    public static final int[] styleableAttrsM = {
            16843033,
            2130969622,
            2130969797,
            2130969798
    };

    /**
     * Four entries, and Q_0 to Q_3 cover all of them.
     */
    public static final int[] styleableAttrsQ = {
            16843074,
            2130969792,
            2130969795,
            2130969796
    };

    /**
     * Seven entries with no id above 16843667, and V2_0 to V2_6 cover each one. 16842804 is also
     * position 0 of styleableAttrsD0.
     */
    public static final int[] styleableAttrsV2 = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };

    /**
     * 21 entries, positions 0 to 20, with constants only for 1 to 14, 17 and 18. Its ids
     * 2130969151, 2130969161, 2130969744 and 2130969773 sit at positions 15, 16, 19 and 20 here
     * but at 12 to 15 in styleableAttrsU2. A U2 constant used against this array would read a
     * different id.
     */
    public static final int[] styleableAttrsD0 = {
            16842804,
            2130968647,
            2130968648,
            2130968649,
            2130968650,
            2130968651,
            2130969045,
            2130969046,
            2130969049,
            2130969051,
            2130969053,
            2130969054,
            2130969055,
            2130969056,
            2130969127,
            2130969151,
            2130969161,
            2130969243,
            2130969340,
            2130969744,
            2130969773
    };

    /**
     * The largest table, with 125 entries. Constants exist only for positions 0, 1, 84 and 114 to
     * 124. Reading any other position needs a literal index, which silently changes meaning if an
     * entry is added or removed.
     */
    public static final int[] styleableAttrsU0 = {
            16842839,
            16842926,
            2130968576,
            2130968577,
            2130968578,
            2130968579,
            2130968580,
            2130968581,
            2130968582,
            2130968583,
            2130968584,
            2130968585,
            2130968586,
            2130968587,
            2130968588,
            2130968590,
            2130968591,
            2130968592,
            2130968593,
            2130968594,
            2130968595,
            2130968596,
            2130968597,
            2130968598,
            2130968599,
            2130968600,
            2130968601,
            2130968602,
            2130968603,
            2130968604,
            2130968605,
            2130968606,
            2130968610,
            2130968613,
            2130968614,
            2130968615,
            2130968616,
            2130968646,
            2130968695,
            2130968712,
            2130968713,
            2130968714,
            2130968715,
            2130968716,
            2130968722,
            2130968723,
            2130968841,
            2130968848,
            2130968909,
            2130968910,
            2130968911,
            2130968912,
            2130968913,
            2130968914,
            2130968915,
            2130968922,
            2130968923,
            2130968930,
            2130968967,
            2130969012,
            2130969013,
            2130969014,
            2130969020,
            2130969023,
            2130969059,
            2130969060,
            2130969062,
            2130969063,
            2130969064,
            2130969186,
            2130969203,
            2130969344,
            2130969345,
            2130969346,
            2130969347,
            2130969350,
            2130969351,
            2130969352,
            2130969353,
            2130969354,
            2130969355,
            2130969356,
            2130969357,
            2130969358,
            2130969479,
            2130969480,
            2130969481,
            2130969506,
            2130969508,
            2130969518,
            2130969521,
            2130969522,
            2130969523,
            2130969571,
            2130969572,
            2130969573,
            2130969574,
            2130969619,
            2130969620,
            2130969711,
            2130969755,
            2130969757,
            2130969758,
            2130969759,
            2130969761,
            2130969762,
            2130969763,
            2130969764,
            2130969768,
            2130969769,
            2130969812,
            2130969813,
            2130969814,
            2130969815,
            2130969878,
            2130969889,
            2130969890,
            2130969891,
            2130969892,
            2130969893,
            2130969894,
            2130969895,
            2130969896,
            2130969897,
            2130969898
    };

    /**
     * One entry, reached only through styleableAttrsJ0_0.
     */
    public static final int[] styleableAttrsJ0 = {
            2130968619
    };

    /**
     * Four entries, and L0_0 to L0_3 cover each of them.
     */
    public static final int[] styleableAttrsL0 = {
            16843015,
            2130968717,
            2130968724,
            2130968725
    };

    /**
     * Nine entries, and Q0_0 to Q0_8 cover each of them. Position 5 holds 2130969016, which is
     * also position 11 of styleableAttrs.
     */
    public static final int[] styleableAttrsQ0 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130969016,
            2130969021,
            2130969414,
            2130969600
    };

    /**
     * Four entries, with constants only at 0 and 3. Positions 1 and 2 (16842996, 16842997) need a
     * literal index.
     */
    public static final int[] styleableAttrsA1 = {
            16842931,
            16842996,
            16842997,
            16843137
    };

    /**
     * Two consecutive ids, reached by D1_0 and D1_1.
     */
    public static final int[] styleableAttrsD1 = {
            16843436,
            16843437
    };

    /**
     * Six entries, all covered by G1_0 to G1_5. Its first five ids also appear in
     * styleableAttrsN1, at positions 1, 2, 4, 5 and 6, while 16843232 appears only here.
     */
    public static final int[] styleableAttrsG1 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };

    /**
     * 23 entries, and N1_0 to N1_22 cover every one. The first 13 ids are the low-numbered group;
     * positions 13 to 22 hold the 2130968000-range ids.
     */
    public static final int[] styleableAttrsN1 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130968589,
            2130968607,
            2130968609,
            2130968621,
            2130968951,
            2130969198,
            2130969199,
            2130969465,
            2130969596,
            2130969816
    };

    /**
     * Nine entries with constants at 1, 5, 7 and 8 only. L1_1 reads 16843052 and L1_8 reads
     * 2130969643.
     */
    public static final int[] styleableAttrsL1 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130969510,
            2130969643
    };

    /**
     * Three entries with constants at 0 and 2. Position 0 (16843126) is also position 1 of
     * styleableAttrsO2.
     */
    public static final int[] styleableAttrsQ1 = {
            16843126,
            16843465,
            2130969472
    };

    /**
     * Two entries, both covered by T1_0 and T1_1.
     */
    public static final int[] styleableAttrsT1 = {
            2130969475,
            2130969478
    };

    /**
     * 17 entries, and W1_0 to W1_16 cover each one. 16842970 at position 0 is also position 1 of
     * styleableAttrsL3.
     */
    public static final int[] styleableAttrsW1 = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130968896,
            2130968944,
            2130969006,
            2130969168,
            2130969200,
            2130969248,
            2130969516,
            2130969517,
            2130969569,
            2130969570,
            2130969644,
            2130969649,
            2130969881
    };

    /**
     * Five entries, all covered by O2_0 to O2_4. The last id, 2130969507, is position 22 of
     * styleableAttrs and position 17 of styleableAttrsH2.
     */
    public static final int[] styleableAttrsO2 = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130969507
    };

    /**
     * 16 entries, all covered by U2_0 to U2_15. The first twelve ids lie below 16844166 and the
     * last four are shared with styleableAttrsD0.
     */
    public static final int[] styleableAttrsU2 = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130969151,
            2130969161,
            2130969744,
            2130969773
    };

    /**
     * 30 entries. Positions 5 to 10 hold 2130968954 to 2130968959, the same run found at positions
     * 3 to 8 of styleableAttrs, so H2_5 and styleableAttrs_3 read the same id.
     */
    public static final int[] styleableAttrsH2 = {
            16842927,
            16843072,
            2130968718,
            2130968904,
            2130968905,
            2130968954,
            2130968955,
            2130968956,
            2130968957,
            2130968958,
            2130968959,
            2130969360,
            2130969361,
            2130969396,
            2130969417,
            2130969459,
            2130969460,
            2130969507,
            2130969645,
            2130969646,
            2130969647,
            2130969799,
            2130969801,
            2130969802,
            2130969803,
            2130969804,
            2130969805,
            2130969806,
            2130969807,
            2130969808
    };

    /**
     * Five entries, with constants only for the first and last.
     */
    public static final int[] styleableAttrsL3 = {
            16842752,
            16842970,
            2130969476,
            2130969477,
            2130969785
    };

    /**
     * Three entries, covered by O3_0 to O3_2.
     */
    public static final int[] styleableAttrsO3 = {
            16842964,
            2130968671,
            2130968672
    };

    /**
     * Three entries, covered by S3_0 to S3_2. 16842960 is also position 1 of styleableAttrsG1 and
     * position 2 of styleableAttrsN1.
     */
    public static final int[] styleableAttrsS3 = {
            16842960,
            16842994,
            16842995
    };

}
