/*
 * Translates string layout keys into two integers: a type id from IdResources and a layout id from
 * LayoutIds. The nineteen key constants each have one entry in a static lookup table of pairs,
 * with the type id first and the layout id second. Callers go through the single INSTANCE, since
 * the constructor is private, and ask getTypeID or getLayoutID for a key. Both lookups return null
 * for any key missing from the table, so callers must handle a null result.
 */
package com.lormedor.common.talsalia.util;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import app.base.IdResources;
import app.base.LayoutIds;

import java.util.Map;

public final class RowLayoutUtil {
    /**
     * A new key constant needs its own table entry too, or both getters return null for it.
     */
    public static final String LAYOUT_ROW_I1_T1T2_I2 = "row_i1_t1t2_i2";
    public static final String LAYOUT_B1 = "row_b1";
    public static final String LAYOUT_ROW_B1_B2 = "row_b1_b2";
    public static final String LAYOUT_ROW_I1_T1T2_T3_B1 = "row_i1_t1t2_t3_b1";
    /**
     * This key maps to the same type and layout ids as LAYOUT_ROW_I1_T1T2_T3_B1, so the two keys
     * resolve to one layout.
     */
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
    /**
     * Shared instance; with the private constructor this is the only one, so callers write
     * RowLayoutUtil.INSTANCE.getTypeID(key).
     */
    public static final RowLayoutUtil INSTANCE = new RowLayoutUtil();
    // Maps a layout key to (type id, layout id)
    private static final Map<String, Pair<Integer, Integer>> mRowLayouts = MapsKt.mapOf(
            TuplesKt.to(LAYOUT_ROW_I1_T1T2_I2, new Pair<>(IdResources.row_i1_t1t2_i2, LayoutIds.row_i1_t1t2_i2)),
            TuplesKt.to(LAYOUT_B1, new Pair<>(IdResources.row_b1, LayoutIds.row_b1)),
            TuplesKt.to(LAYOUT_ROW_B1_B2, new Pair<>(IdResources.row_b1_b2, LayoutIds.row_b1_b2)),
            TuplesKt.to(LAYOUT_ROW_I1_T1T2_T3_B1, new Pair<>(IdResources.row_i1_t1t2_t3_b1, LayoutIds.row_i1_t1t2_t3_b1)),
            TuplesKt.to(LAYOUT_ROW_I1_T1_T3_B1, new Pair<>(IdResources.row_i1_t1t2_t3_b1, LayoutIds.row_i1_t1t2_t3_b1)),
            TuplesKt.to(LAYOUT_ROW_T1, new Pair<>(IdResources.row_t1, LayoutIds.row_t1)),
            TuplesKt.to(LAYOUT_ROW_I1I2_T1, new Pair<>(IdResources.row_i1i2_t1, LayoutIds.row_i1i2_t1)),
            TuplesKt.to(LAYOUT_ROW_I1, new Pair<>(IdResources.row_i1, LayoutIds.row_i1)),
            TuplesKt.to(LAYOUT_ROW_I1T1B1, new Pair<>(IdResources.row_i1t1b1, LayoutIds.row_i1t1b1)),
            TuplesKt.to(LAYOUT_ROW_I1_T1T2_B2, new Pair<>(IdResources.row_i1_t1t2_b2, LayoutIds.row_i1_t1t2_b2)),
            TuplesKt.to(LAYOUT_ROW_I1_T1T2_T3, new Pair<>(IdResources.row_i1_t1t2_t3, LayoutIds.row_i1_t1t2_t3)),
            TuplesKt.to(LAYOUT_CARD_I1T1T2, new Pair<>(IdResources.card_i1t1t2, LayoutIds.card_i1t1t2)),
            TuplesKt.to(LAYOUT_CARD_I1T1T2_ON_DECK, new Pair<>(IdResources.card_i1t1t2_on_deck, LayoutIds.card_i1t1t2_on_deck)),
            TuplesKt.to(LAYOUT_CARD_I1I2B1T1T2, new Pair<>(IdResources.card_i1i2b1t1t2, LayoutIds.card_i1i2b1t1t2)),
            TuplesKt.to(LAYOUT_CARD_I1I2B1B2T1T2, new Pair<>(IdResources.card_i1i2b1b2t1t2, LayoutIds.card_i1i2b1b2t1t2)),
            TuplesKt.to(LAYOUT_PAGE_I1T1, new Pair<>(IdResources.page_i1t1, LayoutIds.page_i1t1)),
            TuplesKt.to(LAYOUT_ROW_B1_T1T2T3, new Pair<>(IdResources.row_b1_t1t2t3, LayoutIds.row_b1_t1t2t3)),
            TuplesKt.to(LAYOUT_ROW_PAUSE_SKIP, new Pair<>(IdResources.row_pause_skip, LayoutIds.row_pause_skip)),
            TuplesKt.to(LAYOUT_ROW_I1I2_T1T2_B1, new Pair<>(IdResources.row_i1i2_t1t2_b1, LayoutIds.row_i1i2_t1t2_b1))
    );

    private RowLayoutUtil() {
    }

    /**
     * Returns the layout id for the key, or null when the key has no table entry; the boxed
     * Integer lets callers tell a missing key apart from a real id. Example: LAYOUT_B1 yields
     * LayoutIds.row_b1, while an unknown key such as "row_x" yields null.
     */
    public final Integer getLayoutID(String layoutKey) {
        Pair<Integer, Integer> entry = mRowLayouts.get(layoutKey);
        // The second element holds the layout id, matching the order written in the table.
        return entry != null ? entry.getSecond() : null;
    }

    /**
     * Returns the type id for the key, or null for an unknown key; for LAYOUT_ROW_I1_T1_T3_B1 it
     * returns IdResources.row_i1_t1t2_t3_b1.
     */
    public final Integer getTypeID(String layoutKey) {
        Pair<Integer, Integer> entry = mRowLayouts.get(layoutKey);
        // The first element holds the type id.
        return entry != null ? entry.getFirst() : null;
    }
}
