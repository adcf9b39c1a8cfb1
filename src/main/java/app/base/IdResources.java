/*
 * Maps generated R.id values to fields read as IdResources.name, in three groups: key ids for A to
 * Z in upper and lower case with alternates, core layout ids for toolbar, bottom bar, camera,
 * crop, header and list views, and server-driven row type and row view ids. Several fields share
 * one value, so comparing a view id against one of them also matches its twins.
 */
package app.base;

/**
 * Abstract with only static members, so it is never instantiated and serves as a namespace. Each
 * field copies its R.id value when the class is first initialized, and the order of fields in this
 * list carries no meaning.
 */
public abstract class IdResources
{
    /**
     * The one id here that sits outside the grouped key, core and row sections.
     */
    public static final int searchItem = R.id.search_item;
    /**
     * Upper-case keys come in pairs, a base id and an Alt id per letter, giving 52 fields from A
     * to Z. The R.id names follow dpad_key_<letter> and dpad_key_<letter>_alt for every letter
     * except E.
     */
    public static final int resIdA = R.id.dpad_key_a;
    public static final int resIdAAlt = R.id.dpad_key_a_alt;
    public static final int resIdB = R.id.dpad_key_b;
    public static final int resIdBAlt = R.id.dpad_key_b_alt;
    public static final int resIdC = R.id.dpad_key_c;
    public static final int resIdCAlt = R.id.dpad_key_c_alt;
    public static final int resIdD = R.id.dpad_key_d;
    public static final int resIdDAlt = R.id.dpad_key_d_alt;
    /**
     * The E pair points at the dpad_key_set ids rather than at ids named for the letter, so code
     * reaching the E key must go through these two fields, not through a name built from the
     * letter.
     */
    public static final int resIdE = R.id.dpad_key_set;
    public static final int resIdEAlt = R.id.dpad_key_set_alt;
    public static final int resIdF = R.id.dpad_key_f;
    public static final int resIdFAlt = R.id.dpad_key_f_alt;
    public static final int resIdG = R.id.dpad_key_g;
    public static final int resIdGAlt = R.id.dpad_key_g_alt;
    public static final int resIdH = R.id.dpad_key_h;
    public static final int resIdHAlt = R.id.dpad_key_h_alt;
    public static final int resIdI = R.id.dpad_key_i;
    public static final int resIdIAlt = R.id.dpad_key_i_alt;
    public static final int resIdJ = R.id.dpad_key_j;
    public static final int resIdJAlt = R.id.dpad_key_j_alt;
    public static final int resIdK = R.id.dpad_key_k;
    public static final int resIdKAlt = R.id.dpad_key_k_alt;
    public static final int resIdL = R.id.dpad_key_l;
    public static final int resIdLAlt = R.id.dpad_key_l_alt;
    public static final int resIdM = R.id.dpad_key_m;
    public static final int resIdMAlt = R.id.dpad_key_m_alt;
    public static final int resIdN = R.id.dpad_key_n;
    public static final int resIdNAlt = R.id.dpad_key_n_alt;
    public static final int resIdO = R.id.dpad_key_o;
    public static final int resIdOAlt = R.id.dpad_key_o_alt;
    public static final int resIdP = R.id.dpad_key_p;
    public static final int resIdPAlt = R.id.dpad_key_p_alt;
    public static final int resIdQ = R.id.dpad_key_q;
    public static final int resIdQAlt = R.id.dpad_key_q_alt;
    public static final int resIdR = R.id.dpad_key_r;
    public static final int resIdRAlt = R.id.dpad_key_r_alt;
    public static final int resIdS = R.id.dpad_key_s;
    public static final int resIdSAlt = R.id.dpad_key_s_alt;
    public static final int resIdT = R.id.dpad_key_t;
    public static final int resIdTAlt = R.id.dpad_key_t_alt;
    public static final int resIdU = R.id.dpad_key_u;
    public static final int resIdUAlt = R.id.dpad_key_u_alt;
    public static final int resIdV = R.id.dpad_key_v;
    public static final int resIdVAlt = R.id.dpad_key_v_alt;
    public static final int resIdW = R.id.dpad_key_w;
    public static final int resIdWAlt = R.id.dpad_key_w_alt;
    public static final int resIdX = R.id.dpad_key_x;
    public static final int resIdXAlt = R.id.dpad_key_x_alt;
    public static final int resIdY = R.id.dpad_key_y;
    public static final int resIdYAlt = R.id.dpad_key_y_alt;
    public static final int resIdZ = R.id.dpad_key_z;
    public static final int resIdZAlt = R.id.dpad_key_z_alt;

    /**
     * Lower-case keys A to T have three ids each (base, Alt, AltTwo), while U to Z have only base
     * and Alt, 72 fields in all. Code that walks the alphabet expecting an AltTwo must stop after
     * T.
     */
    public static final int resIdLowerA = R.id.dpad_key_a_lower;
    public static final int resIdLowerAAlt = R.id.dpad_key_a_lower_alt;
    /**
     * The AltTwo resource names do not share one suffix: here _alt_2, elsewhere _alt_ten, _alt_10,
     * _v2, _v3, _v4 and _EIGHT. A new entry must copy the exact R.id name rather than follow a
     * pattern.
     */
    public static final int resIdLowerAAltTwo = R.id.dpad_key_a_lower_alt_2;
    public static final int resIdLowerB = R.id.dpad_key_b_lower;
    public static final int resIdLowerBAlt = R.id.dpad_key_b_lower_alt;
    public static final int resIdLowerBAltTwo = R.id.dpad_key_b_lower_alt_ten;
    public static final int resIdLowerC = R.id.dpad_key_c_lower;
    public static final int resIdLowerCAlt = R.id.dpad_key_c_lower_alt;
    public static final int resIdLowerCAltTwo = R.id.dpad_key_c_lower_alt_2;
    public static final int resIdLowerD = R.id.dpad_key_d_lower;
    public static final int resIdLowerDAlt = R.id.dpad_key_d_lower_alt;
    public static final int resIdLowerDAltTwo = R.id.dpad_key_d_lower_alt_2;
    /**
     * As with the upper-case E, the lower-case E entries use the dpad_key_set_lower ids.
     */
    public static final int resIdLowerE = R.id.dpad_key_set_lower;
    public static final int resIdLowerEAlt = R.id.dpad_key_set_lower_alt;
    public static final int resIdLowerEAltTwo = R.id.dpad_key_set_lower_alt_2;
    public static final int resIdLowerF = R.id.dpad_key_f_lower;
    public static final int resIdLowerFAlt = R.id.dpad_key_f_lower_alt;
    public static final int resIdLowerFAltTwo = R.id.dpad_key_f_lower_alt_ten;
    public static final int resIdLowerG = R.id.dpad_key_g_lower;
    public static final int resIdLowerGAlt = R.id.dpad_key_g_lower_alt;
    public static final int resIdLowerGAltTwo = R.id.dpad_key_g_lower_alt_ten;
    public static final int resIdLowerH = R.id.dpad_key_h_lower;
    public static final int resIdLowerHAlt = R.id.dpad_key_h_lower_alt;
    public static final int resIdLowerHAltTwo = R.id.dpad_key_h_lower_alt_10;
    public static final int resIdLowerI = R.id.dpad_key_i_lower;
    public static final int resIdLowerIAlt = R.id.dpad_key_i_lower_alt;
    public static final int resIdLowerIAltTwo = R.id.dpad_key_i_lower_alt_v2;
    public static final int resIdLowerJ = R.id.dpad_key_j_lower;
    public static final int resIdLowerJAlt = R.id.dpad_key_j_lower_alt;
    public static final int resIdLowerJAltTwo = R.id.dpad_key_j_lower_alt_v2;
    public static final int resIdLowerK = R.id.dpad_key_k_lower;
    public static final int resIdLowerKAlt = R.id.dpad_key_k_lower_alt;
    public static final int resIdLowerKAltTwo = R.id.dpad_key_k_lower_alt_ten;
    public static final int resIdLowerL = R.id.dpad_key_l_lower;
    public static final int resIdLowerLAlt = R.id.dpad_key_l_lower_alt;
    public static final int resIdLowerLAltTwo = R.id.dpad_key_l_lower_alt_v3;
    public static final int resIdLowerM = R.id.dpad_key_m_lower;
    public static final int resIdLowerMAlt = R.id.dpad_key_m_lower_alt;
    public static final int resIdLowerMAltTwo = R.id.dpad_key_m_lower_alt_v4;
    public static final int resIdLowerN = R.id.dpad_key_n_lower;
    public static final int resIdLowerNAlt = R.id.dpad_key_n_lower_alt;
    public static final int resIdLowerNAltTwo = R.id.dpad_key_n_lower_alt_v3;
    public static final int resIdLowerO = R.id.dpad_key_o_lower;
    public static final int resIdLowerOAlt = R.id.dpad_key_o_lower_alt;
    public static final int resIdLowerOAltTwo = R.id.dpad_key_o_lower_alt_EIGHT;
    public static final int resIdLowerP = R.id.dpad_key_p_lower;
    public static final int resIdLowerPAlt = R.id.dpad_key_p_lower_alt;
    public static final int resIdLowerPAltTwo = R.id.dpad_key_p_lower_alt_v4;
    public static final int resIdLowerQ = R.id.dpad_key_q_lower;
    public static final int resIdLowerQAlt = R.id.dpad_key_q_lower_alt;
    public static final int resIdLowerQAltTwo = R.id.dpad_key_q_lower_alt_v2;
    public static final int resIdLowerR = R.id.dpad_key_r_lower;
    public static final int resIdLowerRAlt = R.id.dpad_key_r_lower_alt;
    public static final int resIdLowerRAltTwo = R.id.dpad_key_r_lower_alt_v3;
    public static final int resIdLowerS = R.id.dpad_key_s_lower;
    public static final int resIdLowerSAlt = R.id.dpad_key_s_lower_alt;
    public static final int resIdLowerSAltTwo = R.id.dpad_key_s_lower_alt_v2;
    public static final int resIdLowerT = R.id.dpad_key_t_lower;
    public static final int resIdLowerTAlt = R.id.dpad_key_t_lower_alt;
    public static final int resIdLowerTAltTwo = R.id.dpad_key_t_lower_alt_v4;
    public static final int resIdLowerU = R.id.dpad_key_u_lower;
    public static final int resIdLowerUAlt = R.id.dpad_key_u_lower_alt;
    /**
     * From U on, no AltTwo field exists, so asking for one means adding the field together with
     * its resource.
     */
    public static final int resIdLowerV = R.id.dpad_key_v_lower;
    public static final int resIdLowerVAlt = R.id.dpad_key_v_lower_alt;
    public static final int resIdLowerW = R.id.dpad_key_w_lower;
    public static final int resIdLowerWAlt = R.id.dpad_key_w_lower_alt;
    public static final int resIdLowerX = R.id.dpad_key_x_lower;
    public static final int resIdLowerXAlt = R.id.dpad_key_x_lower_alt;
    public static final int resIdLowerY = R.id.dpad_key_y_lower;
    public static final int resIdLowerYAlt = R.id.dpad_key_y_lower_alt;
    public static final int resIdLowerZ = R.id.dpad_key_z_lower;
    public static final int resIdLowerZAlt = R.id.dpad_key_z_lower_alt;
    // TalsaLia core (tcore)
    public static final int container = R.id.container;
    public static final int toolbarTitle = R.id.toolbar_title;
    public static final int toolbar = R.id.toolbar;
    /**
     * Tab ids run from tab2 to tab5 with no tab1 field, matching the two- to five-tab bottom bar
     * XML ids listed in DimenResources.
     */
    public static final int tab2 = R.id.tab2;
    public static final int tab3 = R.id.tab3;
    public static final int tab4 = R.id.tab4;
    public static final int tab5 = R.id.tab5;
    public static final int bottomBarIcon = R.id.bb_bottom_bar_icon;
    public static final int bottomBar = R.id.bottom_bar;
    public static final int bottomBarDivider = R.id.bottom_bar_divider;
    /**
     * Same R.id.container value as container above, so findViewById with either returns the same
     * view, and an id comparison cannot tell the two fields apart.
     */
    public static final int contentFrame = R.id.container;
    /**
     * Row view ids under the talsalia_row_ prefix. img_main holds the same value as imgMain in the
     * row section below.
     */
    public static final int img_main = R.id.talsalia_row_img_main;
    public static final int img_secondary = R.id.talsalia_row_img_secondary;
    public static final int txt_primary = R.id.talsalia_row_text_primary;
    public static final int txt_secondary = R.id.talsalia_row_text_secondary;
    public static final int txt_tertiary = R.id.talsalia_row_text_tertiary;
    /**
     * The two row buttons are distinct from the row-section btn3, btn4, btnPay and button ids.
     */
    public static final int btn_1 = R.id.talsalia_row_btn_button1;
    public static final int btn_2 = R.id.talsalia_row_btn_button2;
    public static final int background_image = R.id.background_image;
    public static final int div = R.id.div;
    /**
     * Camera screen ids for controls, switch, status and preview.
     */
    public static final int cameraControls = R.id.camera_controls;
    public static final int cameraSwitch = R.id.camera_switch;
    public static final int cameraStatus = R.id.camera_status;
    public static final int cameraPreview = R.id.camera_preview;
    /**
     * Crop screen ids for the image view, the rotate and save buttons, a preview image and the
     * controls.
     */
    public static final int cropImageView = R.id.crop_image_view;
    public static final int cropRotateButton = R.id.crop_rotate_button;
    public static final int cropSaveButton = R.id.crop_save_button;
    public static final int cropPreviewImage = R.id.crop_preview_image;
    public static final int cropControls = R.id.crop_controls;
    /**
     * Header ids for an icon, title, subtitle and a first and second button.
     */
    public static final int headerIcon = R.id.header_icon;
    public static final int headerTitle = R.id.header_title;
    public static final int headerFirstButton = R.id.header_first_button;
    public static final int headerSecondButton = R.id.header_second_button;
    public static final int headerSubtitle = R.id.header_subtitle;
    /**
     * Ids for a list item icon and text, the recycler view, a progress bar, a dialog layout and a
     * cancel image.
     */
    public static final int itemIcon = R.id.item_icon;
    public static final int itemText = R.id.item_text;
    public static final int recyclerView = R.id.recyclerView;
    public static final int progressBar = R.id.progress_bar;
    public static final int dialogLayout = R.id.dialog_layout;
    public static final int imgCancel = R.id.img_cancel;
    /**
     * Row and card layout ids whose field names repeat their R.id names exactly, so either name
     * locates the other in the resources.
     */
    public static final int row_i1_t1t2_i2 = R.id.row_i1_t1t2_i2;
    public static final int row_b1 = R.id.row_b1;
    public static final int row_b1_b2 = R.id.row_b1_b2;
    public static final int row_i1_t1t2_t3_b1 = R.id.row_i1_t1t2_t3_b1;
    public static final int row_t1 = R.id.row_t1;
    public static final int row_i1i2_t1 = R.id.row_i1i2_t1;
    public static final int row_i1 = R.id.row_i1;
    public static final int row_i1t1b1 = R.id.row_i1t1b1;
    public static final int row_i1_t1t2_b2 = R.id.row_i1_t1t2_b2;
    public static final int row_i1_t1t2_t3 = R.id.row_i1_t1t2_t3;
    public static final int card_i1t1t2 = R.id.card_i1t1t2;
    public static final int card_i1t1t2_on_deck = R.id.card_i1t1t2_on_deck;
    public static final int card_i1i2b1t1t2 = R.id.card_i1i2b1t1t2;
    public static final int card_i1i2b1b2t1t2 = R.id.card_i1i2b1b2t1t2;
    public static final int page_i1t1 = R.id.page_i1t1;
    public static final int row_b1_t1t2t3 = R.id.row_b1_t1t2t3;
    public static final int row_pause_skip = R.id.row_pause_skip;
    public static final int row_i1i2_t1t2_b1 = R.id.row_i1i2_t1t2_b1;
    // Server-driven rows (rows): row type ids and row view ids
    public static final int artistPageRow = R.id.row_type_artist_page;
    public static final int blurredHeaderRow = R.id.row_type_blurred_header;
    public static final int rowButton = R.id.row_type_button;
    public static final int rowClientPay = R.id.row_type_client_pay;
    /**
     * rowDefault uses R.id.talsalia_row_default, outside the row_type_ prefix, and
     * horizontalRecyclerView is a view id placed among the type ids.
     */
    public static final int rowDefault = R.id.talsalia_row_default;
    public static final int horizontalRecyclerView = R.id.horizontal_recycler_view;
    public static final int imageRow = R.id.row_type_image;
    public static final int indicatorPagerRow = R.id.row_type_indicator_pager;
    public static final int interactionsRow = R.id.row_type_interactions;
    public static final int mapRowType = R.id.row_type_map;
    /**
     * R.id.pick_now_playing is held by three fields (nowPlayingPickRowType, typePickNowPlaying and
     * pick_now_playing), and R.id.pick_expanded by two (typePickExpanded and pick_expanded). A
     * check against any one of them also matches the others, so they cannot be told apart at run
     * time.
     */
    public static final int nowPlayingPickRowType = R.id.pick_now_playing;
    public static final int onDeckRowType = R.id.row_type_on_deck;
    public static final int progressType = R.id.row_type_progress;
    public static final int progressImageType = R.id.row_type_progress_image;
    public static final int purchaseRow = R.id.row_type_purchase;
    public static final int resIdRadioGroup = R.id.row_type_radio_group;
    public static final int stats = R.id.row_type_stats;
    public static final int typePick = R.id.row_type_pick;
    public static final int typePickExpanded = R.id.pick_expanded;
    public static final int typePickNowPlaying = R.id.pick_now_playing;
    public static final int pick_expanded = R.id.pick_expanded;
    public static final int pick_now_playing = R.id.pick_now_playing;
    public static final int typeTextEntry = R.id.row_type_text_entry;
    public static final int typeToggle = R.id.row_type_toggle;
    public static final int typeToggleButton = R.id.row_type_toggle_button;
    public static final int viewPagerRowId = R.id.row_type_view_pager;
    public static final int volumeControlRowId = R.id.row_type_volume_control;
    /**
     * The config and Wi-Fi row types. Their SSID, password and submit view ids close the class.
     */
    public static final int brightsignConfigRow = R.id.row_type_brightsign_config;
    public static final int brightsignWifiRow = R.id.row_type_brightsign_wifi;
    /**
     * Row view ids follow, in roughly alphabetical order by field name.
     */
    public static final int btn3 = R.id.btn3;
    public static final int btn4 = R.id.btn4;
    public static final int btnPay = R.id.btn_pay;
    public static final int button = R.id.button;
    public static final int cancelSaved = R.id.cancel_saved;
    /**
     * Card entry widget, saved card layout with its text field, and the pay button are separate
     * ids. btnPay is R.id.btn_pay, distinct from the generic button id.
     */
    public static final int cardMultilineWidget = R.id.card_multiline_widget;
    public static final int checkBox = R.id.check_box;
    public static final int chkBoxMain = R.id.chk_box_main;
    public static final int circularMusicProgressBar = R.id.circularMusicProgressBar;
    public static final int edtTxt = R.id.edt_txt;
    /**
     * Thumbs up and down icons, each paired with its own users layout just below.
     */
    public static final int iconThumbsUp = R.id.icon_thumbs_up;
    public static final int iconThumbsDown = R.id.icon_thumbs_down;
    public static final int imgBlurredBackground = R.id.imgBlurredBackground;
    public static final int imgCard = R.id.img_card;
    /**
     * imgMain duplicates img_main, since both hold R.id.talsalia_row_img_main.
     */
    public static final int imgMain = R.id.talsalia_row_img_main;
    public static final int imgPickBadge = R.id.img_pick_badge;
    public static final int layoutUpvoteUsers = R.id.layout_upvote_users;
    public static final int layoutDownvoteUsers = R.id.layout_downvote_users;
    /**
     * Stats use three numbered sets, layoutStats, txtLabel and txtVal, each running 1 to 3. The
     * unnumbered txtLabel is its own id, not a fourth member.
     */
    public static final int layoutStats1 = R.id.layout_stats1;
    public static final int layoutStats2 = R.id.layout_stats2;
    public static final int layoutStats3 = R.id.layout_stats3;
    public static final int mapContainer = R.id.map_container;
    public static final int onDeckRecyclerView = R.id.on_deck_recycler_view;
    public static final int savedCardEdtTxt = R.id.saved_card_edt_txt;
    public static final int savedCardLayout = R.id.saved_card_layout;
    public static final int submitButton = R.id.submit_button;
    public static final int txtLabel = R.id.txt_label;
    public static final int txtLabel1 = R.id.txt_label1;
    public static final int txtLabel2 = R.id.txt_label2;
    public static final int txtLabel3 = R.id.txt_label3;
    public static final int txtVal1 = R.id.txt_val1;
    public static final int txtVal2 = R.id.txt_val2;
    public static final int txtVal3 = R.id.txt_val3;
    /**
     * Gradient view, a recycler for the view pager row, and the volume icon, seek bar and text.
     */
    public static final int viewGradient = R.id.view_gradient;
    public static final int viewPagerRecycler = R.id.view_pager_recycler;
    public static final int volumeIcon = R.id.volume_icon;
    public static final int volumeSeekBar = R.id.volume_seek_bar;
    public static final int volumeText = R.id.volume_text;
    /**
     * SSID, password and submit field ids, named with the same prefix as the two config row types.
     */
    public static final int brightsignSsid = R.id.brightsign_ssid;
    public static final int brightsignPassword = R.id.brightsign_password;
    public static final int brightsignSubmit = R.id.brightsign_submit;
}
