/*
 * Holds the constant count of three on-deck items.
 */
package com.lormedor.common.talsalia.util;

public final class OnDeckLayoutManagerKt {
    public static final int ON_DECK_ITEM_COUNT = 3;
}
