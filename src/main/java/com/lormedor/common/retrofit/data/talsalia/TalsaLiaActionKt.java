/*
 * Groups the string constants for TalsaLia actions: navigation trail keys, the HTTP methods, the
 * action types, the player commands and the names of variable parameters that get replaced by
 * values such as Wi-Fi details, location coordinates, codes and tokens.
 */
package com.lormedor.common.retrofit.data.talsalia;

public final class TalsaLiaActionKt {
    /**
     * Keys and string values used when building and dispatching TalsaLia actions; they must match
     * what the server sends.
     */
    public static final String BREADCRUMB_TRAIL = "breadcrumb_trail";
    public static final String TRAIL_LENGTH = "trail_length";
    public static final String PARAM_VENUE_ID = "venue_id";

    // Methods
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    // Types
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_MENU = "menu";
    public static final String TYPE_LINK = "link";
    public static final String TYPE_POP = "pop";

    public static final String TYPE_API = "api";
    public static final String TYPE_MODAL = "modal";

    public static final String TYPE_BRIGHTSIGN = "brightsign";

    public static final String TYPE_SHARE = "share";
    public static final String TYPE_IMAGE_UPLOAD = "image_upload";

    public static final String TYPE_PLAYER = "player";
    public static final String TYPE_PUSH_SEARCH = "push_search";
    public static final String TYPE_REFRESH = "refresh";

    // PlayerMethods
    public static final String PLAYER_METHOD_PLAY = "play";
    public static final String PLAYER_METHOD_STOP = "stop";
    public static final String PLAYER_METHOD_SKIP = "skip";

    // Variable parameter replacements
    public static final String VAR_PARAM_SSID_DATA = "ssid_data";
    public static final String VAR_PARAM_BRIGHTSIGN_ADDRESS = "brightsign_address";
    public static final String VAR_PARAM_BRIGHTSIGN_BLUETOOTH = "brightsign_bluetooth";
    public static final String VAR_PARAM_WIFI_PASSWORD = "wifi_password";
    public static final String VAR_PARAM_WIFI_SSID = "wifi_ssid";
    public static final String VAR_PARAM_WIFI_VERIFY = "wifi_verify";
    public static final String VAR_PARAM_QR_CODE = "qr_code";
    public static final String VAR_PARAM_PROMO_CODE = "promo_code";
    public static final String VAR_PARAM_DEVICE_ID = "device_id";
    public static final String VAR_PARAM_FACEBOOK_TOKEN = "facebook_token";
    public static final String VAR_PARAM_SPOTIFY_AUTH_CODE = "spotify_auth_code";
    public static final String VAR_PARAM_SYSTEM_LATITUDE = "system_latitude";
    public static final String VAR_PARAM_SYSTEM_LONGITUDE = "system_longitude";
    public static final String VAR_PARAM_CLIENT_PAY = "client_pay";
}
