package com.lormedor.common.talsalia.util;

import af.o_2;
import af.s_2;

import bf.e0_2;

import core.Ids;
import core.Layouts;

import java.util.Map;

/**
 * Turns layout key strings into a view type id and a layout resource id.
 */
public final class RowLayoutUtil {
    /**
     * The keys must match the layout names sent in row data; an unknown key yields null from both
     * getters.
     */
    public static final String LAYOUT_ROW_I1_T1T2_I2 = "row_i1_t1t2_i2";
    public static final String LAYOUT_B1 = "row_b1";
    public static final String LAYOUT_ROW_B1_B2 = "row_b1_b2";
    public static final String LAYOUT_ROW_I1_T1T2_T3_B1 = "row_i1_t1t2_t3_b1";
    public static final String LAYOUT_ROW_I1_T1_T3_B1 = "row_i1_t1_t3_b1";
    public static final String LAYOUT_ROW_T1 = "row_t1";
    public static final String LAYOUT_ROW_I1I2_T1 = "row_i1i2_t1";
    public static final String LAYOUT_ROW_I1 = "row_i1";
    public static final String LAYOUT_ROW_I1T1B1 = "row_i1t1b1";
    public static final String LAYOUT_ROW_I1_T1T2_B2 = "row_i1_t1t2_b2";
    public static final String LAYOUT_ROW_I1_T1T2_T3 = "row_i1_t1t2_t3";
    public static final String LAYOUT_CARD_I1T1T2 = "card_i1t1t2";
    public static final String LAYOUT_CARD_I1T1T2_ON_DECK = "card_i1t1t2_on_deck";
    public static final String LAYOUT_CARD_I1I2B1T1T2 = "card_i1i2b1t1t2";
    public static final String LAYOUT_CARD_I1I2B1B2T1T2 = "card_i1i2b1b2t1t2";
    public static final String LAYOUT_PAGE_I1T1 = "page_i1t1";
    public static final String LAYOUT_ROW_B1_T1T2T3 = "row_b1_t1t2t3";
    public static final String LAYOUT_ROW_PAUSE_SKIP = "row_pause_skip";
    public static final String LAYOUT_ROW_I1I2_T1T2_B1 = "row_i1i2_t1t2_b1";
    public static final RowLayoutUtil INSTANCE = new RowLayoutUtil();
    // Maps a layout key to (type id, layout id)
    private static final Map<String, o_2> mRowLayouts = e0_2.f(
            s_2.a(LAYOUT_ROW_I1_T1T2_I2, new o_2(Ids.row_i1_t1t2_i2, Layouts.row_i1_t1t2_i2)),
            s_2.a(LAYOUT_B1, new o_2(Ids.row_b1, Layouts.row_b1)),
            s_2.a(LAYOUT_ROW_B1_B2, new o_2(Ids.row_b1_b2, Layouts.row_b1_b2)),
            s_2.a(LAYOUT_ROW_I1_T1T2_T3_B1, new o_2(Ids.row_i1_t1t2_t3_b1, Layouts.row_i1_t1t2_t3_b1)),
            s_2.a(LAYOUT_ROW_I1_T1_T3_B1, new o_2(Ids.row_i1_t1t2_t3_b1, Layouts.row_i1_t1t2_t3_b1)),
            s_2.a(LAYOUT_ROW_T1, new o_2(Ids.row_t1, Layouts.row_t1)),
            s_2.a(LAYOUT_ROW_I1I2_T1, new o_2(Ids.row_i1i2_t1, Layouts.row_i1i2_t1)),
            s_2.a(LAYOUT_ROW_I1, new o_2(Ids.row_i1, Layouts.row_i1)),
            s_2.a(LAYOUT_ROW_I1T1B1, new o_2(Ids.row_i1t1b1, Layouts.row_i1t1b1)),
            s_2.a(LAYOUT_ROW_I1_T1T2_B2, new o_2(Ids.row_i1_t1t2_b2, Layouts.row_i1_t1t2_b2)),
            s_2.a(LAYOUT_ROW_I1_T1T2_T3, new o_2(Ids.row_i1_t1t2_t3, Layouts.row_i1_t1t2_t3)),
            s_2.a(LAYOUT_CARD_I1T1T2, new o_2(Ids.card_i1t1t2, Layouts.card_i1t1t2)),
            s_2.a(LAYOUT_CARD_I1T1T2_ON_DECK, new o_2(Ids.card_i1t1t2_on_deck, Layouts.card_i1t1t2_on_deck)),
            s_2.a(LAYOUT_CARD_I1I2B1T1T2, new o_2(Ids.card_i1i2b1t1t2, Layouts.card_i1i2b1t1t2)),
            s_2.a(LAYOUT_CARD_I1I2B1B2T1T2, new o_2(Ids.card_i1i2b1b2t1t2, Layouts.card_i1i2b1b2t1t2)),
            s_2.a(LAYOUT_PAGE_I1T1, new o_2(Ids.page_i1t1, Layouts.page_i1t1)),
            s_2.a(LAYOUT_ROW_B1_T1T2T3, new o_2(Ids.row_b1_t1t2t3, Layouts.row_b1_t1t2t3)),
            s_2.a(LAYOUT_ROW_PAUSE_SKIP, new o_2(Ids.row_pause_skip, Layouts.row_pause_skip)),
            s_2.a(LAYOUT_ROW_I1I2_T1T2_B1, new o_2(Ids.row_i1i2_t1t2_b1, Layouts.row_i1i2_t1t2_b1))
    );

    private RowLayoutUtil() {
    }

    /**
     * Returns null for a null or unknown key; callers must handle that instead of unboxing it.
     */
    public final Integer getLayoutID(String str) {
        o_2 entry = mRowLayouts.get(str);
        return entry != null ? (Integer) entry.d() : null;
    }

    /**
     * Returns null for a null or unknown key; the same id may be returned for two keys.
     */
    public final Integer getTypeID(String str) {
        o_2 entry = mRowLayouts.get(str);
        return entry != null ? (Integer) entry.c() : null;
    }
}
