/*
 * Holds row-type names as string constants, so that code comparing a row's type string can refer
 * to one definition instead of repeating the literal. Each value is the lowercase,
 * underscore-separated form of the constant's suffix.
 */
package com.lormedor.common.talsalia;

public final class TalsaLiaAdapterKt {
   public static final String ROW_TYPE_STATS = "stats";
   public static final String ROW_TYPE_HORIZONTAL = "horizontal";
   public static final String ROW_TYPE_INTERACTIONS = "interactions";
   public static final String ROW_TYPE_PROFILE_HEADER = "profile_header";
   public static final String ROW_TYPE_ON_DECK = "on_deck";
   public static final String ROW_TYPE_PLAYER_BUTTON = "player_button";
   public static final String ROW_TYPE_NOW_PLAYING = "now_playing";
   public static final String ROW_TYPE_MAP = "map";
   public static final String ROW_TYPE_VOLUME_CONTROL = "volume_control";
   public static final String ROW_TYPE_VIEW_PAGER = "view_pager";
   public static final String ROW_TYPE_INDICATOR_PAGER = "indicator_pager";
   public static final String ROW_TYPE_RADIO_GROUP = "radio_group";
   public static final String ROW_TYPE_TOGGLE = "toggle";
   public static final String ROW_TYPE_BRIGHTSIGN_WIFI = "brightsign_wifi";
   public static final String ROW_TYPE_PICK = "pick";
   public static final String ROW_TYPE_PROGRESS = "progress";
   public static final String ROW_TYPE_PROGRESS_IMAGE = "progress_image";
   public static final String ROW_TYPE_TEXT_ENTRY = "text_entry";
   public static final String ROW_TYPE_ARTIST_PAGE = "artist_page";
   public static final String ROW_TYPE_CLIENT_PAY = "client_pay";
   public static final String ROW_TYPE_PURCHASE = "purchase";
   public static final String ROW_TYPE_IMAGE = "image";
   public static final String ROW_TYPE_BRIGHTSIGN_CONFIG = "brightsign_config";
   public static final String ROW_TYPE_BLURRED_HEADER = "blurred_header";
   /**
    * Unlike the others, this constant has no TYPE_ infix, but its value has the same form.
    */
   public static final String ROW_PLAYLIST_OVERRIDE = "playlist_override";
   public static final String ROW_TYPE_FACEBOOK_BUTTON = "facebook_button";
}
