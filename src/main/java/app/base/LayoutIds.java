/*
 * Gives the layout resources short field names that screen and row code use in place of the
 * generated R names. Each field copies its R value, so an alias follows whatever id the build
 * assigns. Renaming a layout file means changing the right-hand side here. A few aliases share an
 * id or differ from their resource name, as noted below.
 */
package app.base;

/**
 * Aliases for layout resource ids, each a copy of its generated R value.
 */
public abstract class LayoutIds
{
    // TalsaLia core (tcore)
    public static final int bottomBarLayout = R.layout.talsalia_bottom_bar_activity;
    public static final int div = R.layout.talsalia_divider;
    public static final int recyclerLayout = R.layout.talsalia_recycler;
    public static final int webViewLayout = R.layout.talsalia_web_view;
    public static final int itemLayout = R.layout.talsalia_item;
    public static final int headerLayout = R.layout.talsalia_header;
    public static final int cameraPreviewLayout = R.layout.talsalia_camera_preview;
    public static final int cropViewLayout = R.layout.talsalia_crop_view;
    /**
     * From here to row_i1i2_t1t2_b1, each field name equals its resource name, so a search for
     * either one finds the other.
     */
    public static final int row_i1_t1t2_i2 = R.layout.row_i1_t1t2_i2;
    public static final int row_b1 = R.layout.row_b1;
    public static final int row_b1_b2 = R.layout.row_b1_b2;
    public static final int row_i1_t1t2_t3_b1 = R.layout.row_i1_t1t2_t3_b1;
    public static final int row_t1 = R.layout.row_t1;
    public static final int row_i1i2_t1 = R.layout.row_i1i2_t1;
    public static final int row_i1 = R.layout.row_i1;
    public static final int row_i1t1b1 = R.layout.row_i1t1b1;
    public static final int row_i1_t1t2_b2 = R.layout.row_i1_t1t2_b2;
    public static final int row_i1_t1t2_t3 = R.layout.row_i1_t1t2_t3;
    public static final int card_i1t1t2 = R.layout.card_i1t1t2;
    public static final int card_i1t1t2_on_deck = R.layout.card_i1t1t2_on_deck;
    public static final int card_i1i2b1t1t2 = R.layout.card_i1i2b1t1t2;
    public static final int card_i1i2b1b2t1t2 = R.layout.card_i1i2b1b2t1t2;
    public static final int page_i1t1 = R.layout.page_i1t1;
    public static final int row_b1_t1t2t3 = R.layout.row_b1_t1t2t3;
    public static final int row_pause_skip = R.layout.row_pause_skip;
    public static final int row_i1i2_t1t2_b1 = R.layout.row_i1i2_t1t2_b1;
    public static final int talsaliaDialog = R.layout.talsalia_dialog;
    // Server-driven rows (rows)
    public static final int artistPage = R.layout.row_artist_page;
    public static final int blurredHeader = R.layout.row_blurred_header;
    public static final int button = R.layout.row_button;
    public static final int clientPay = R.layout.row_client_pay;
    /**
     * defaultLayout points at row_pick, not at a layout named default, so code that falls back to
     * this alias gets the pick row.
     */
    public static final int defaultLayout = R.layout.row_pick;
    /**
     * defaultRow names the numbered core row layout and is separate from defaultLayout above.
     */
    public static final int defaultRow = R.layout.talsalia_row_1;
    public static final int horizontalRow = R.layout.row_horizontal;
    public static final int layoutMap = R.layout.row_map;
    /**
     * layoutNowPlayingPick and pick_now_playing below hold the same id, so comparing an inflated
     * layout id against either one matches both.
     */
    public static final int layoutNowPlayingPick = R.layout.pick_now_playing;
    public static final int layoutOnDeck = R.layout.row_on_deck;
    public static final int progress = R.layout.row_progress;
    public static final int progressImage = R.layout.row_progress_image;
    public static final int purchase = R.layout.row_purchase;
    public static final int radioGroup = R.layout.row_radio_group;
    public static final int rowImage = R.layout.row_image;
    public static final int rowIndicatorPager = R.layout.row_indicator_pager;
    public static final int rowInteractions = R.layout.row_interactions;
    public static final int rowTextEntry = R.layout.row_text_entry;
    public static final int rowToggle = R.layout.row_toggle;
    public static final int rowToggleButton = R.layout.row_toggle_button;
    public static final int stats = R.layout.row_stats;
    public static final int userInteractionImage = R.layout.row_user_interaction_image;
    public static final int viewPagerRow = R.layout.row_view_pager;
    public static final int volumeControlRow = R.layout.row_volume_control;
    /**
     * Both pick layouts are also reachable under their own resource names, and the second of them
     * repeats layoutNowPlayingPick.
     */
    public static final int pick_expanded = R.layout.pick_expanded;
    public static final int pick_now_playing = R.layout.pick_now_playing;
    public static final int brightsignConfig = R.layout.row_brightsign_config;
    public static final int brightsignWifi = R.layout.row_brightsign_wifi;
}
