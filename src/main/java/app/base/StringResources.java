/*
 * Names string ids for camera permission messages, two numbered defaults and two row strings, plus
 * one menu id.
 */
package app.base;

public abstract class StringResources
{
    public static final int cameraPermissionSettingsMessage = R.string.camera_permission_settings_message;
    public static final int cameraPermissionRationaleMessage = R.string.camera_permission_rationale_message;
    /**
     * searchMenu holds an R.menu id, not a string id, so it is only meaningful where a menu
     * resource is expected.
     */
    public static final int searchMenu = R.menu.menu_search;
    // String resources
    public static final int stringIdFirst = R.string.name_first_default;
    public static final int stringIdSecond = R.string.name_second_default;
    // Server-driven rows (rows)
    public static final int stripeKey = R.string.rows_stripe_key;
    public static final int ownPickPlaying = R.string.rows_own_pick_playing;
}
