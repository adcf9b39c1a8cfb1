/*
 * Defines integer codes for six pick types, numbered 1 through 6, and a public static getter for
 * each. The constants themselves are private, so other code reads the codes only through the
 * getters. A package-visible map ties the expanded and now-playing layout keys, read from
 * Pick.Companion, to a RowLayout built from the matching id resource and layout id.
 */
package com.lormedor.common.talsalia.rows;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import app.base.IdResources;
import app.base.LayoutIds;

public final class PickKt {

    /**
     * Codes are distinct and run 1 to 6; code 0 is not used by any type.
     */
    private static final int PickTypePriority = 1;
    private static final int PickTypeSong = 2;
    private static final int PickTypeShuffle = 3;
    private static final int PickTypeBeacon = 4;
    private static final int PickTypeInfluenced = 5;
    private static final int PickTypeSystem = 6;
    /**
     * Only these two keys are present, so a lookup with any other layout key returns null.
     */
    static final java.util.Map<String, RowLayout> mRowLayouts = MapsKt.mapOf(
            TuplesKt.to(Pick.Companion.getLAYOUT_PICK_EXPANDED(), new RowLayout(IdResources.pick_expanded, LayoutIds.pick_expanded)),
            TuplesKt.to(Pick.Companion.getLAYOUT_PICK_NOW_PLAYING(), new RowLayout(IdResources.pick_now_playing, LayoutIds.pick_now_playing))
    );

    public static final int getPickTypePriority() {
        return PickTypePriority;
    }

    public static final int getPickTypeSong() {
        return PickTypeSong;
    }

    public static final int getPickTypeShuffle() {
        return PickTypeShuffle;
    }

    public static final int getPickTypeBeacon() {
        return PickTypeBeacon;
    }

    public static final int getPickTypeInfluenced() {
        return PickTypeInfluenced;
    }

    public static final int getPickTypeSystem() {
        return PickTypeSystem;
    }
}
