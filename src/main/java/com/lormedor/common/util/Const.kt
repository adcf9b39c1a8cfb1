/*
 * Holds shared constants for the app: string codes for remote commands and for pick, venue and
 * error states, keys, app URI strings, and integer codes for server environments and notification
 * settings. Only getURLHostFromInt has logic: it maps an environment code to a base API host. The
 * nested annotation lets lint check that ints marked with it come from the notification flag
 * codes.
 */
package com.lormedor.common.util

import androidx.annotation.IntDef

object Const {
    /**
     * SOURCE retention keeps the annotation only for lint and drops it from compiled classes; flag
     * = true tells lint that values may be combined with bitwise or.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(flag = true, value = [USER_FLAG_NOTIFICATION_UPVOTED_SONG, USER_FLAG_NOTIFICATION_QUEUED_SONG, USER_FLAG_NOTIFICATION_NOW_PLAYING_SONG, USER_FLAG_NOTIFICATION_USER_MESSAGE, USER_FLAG_NOTIFICATION_APPBOY, USER_FLAG_NOTIFICATION_NOW_PLAYING_WIDGET])
    internal annotation class AccountSettingsFlag

    /**
     * The charset name as a string, for APIs that take a charset by name rather than a Charset
     * object.
     */
    val CHARSET_UTF8 = "UTF-8"

    val ADMIN_REMOTE_SKIP = "1"
    val ADMIN_REMOTE_PLAY = "2"
    val ADMIN_REMOTE_STOP = "3"
    val ADMIN_REMOTE_HARD_SKIP = "7"

    // Lormedor Pick Status
    val RB_PICK_DELETED = "0"
    val RB_PICK_IN_QUEUE = "1"
    val RB_PICK_IN_PRIORITY_QUEUE = "2"
    val RB_PICK_PLAYING = "3"
    val RB_PICK_PLAYED = "4"
    val RB_PICK_INSUFFICIENT_CREDITS = "5"
    val RB_PICK_PLAYBACK_ERROR = "6"
    val RB_PICK_PLAYBACK_SKIP = "7"

    // Lormedor Venue Status
    val RB_VENUE_DELETED = "0"
    val RB_VENUE_ONLINE = "1"
    val RB_VENUE_TEMPORARILY_OFFLINE = "2"
    val RB_VENUE_OFFLINE = "3"
    val RB_VENUE_SETUP = "4"
    val RB_VENUE_UNAPPROVED = "5"
    /**
     * The error levels reuse "1" to "4", which are also venue and pick codes, so a value only has
     * meaning next to the group it is compared with.
     */
    val RB_ERROR_NOTICE = "1"
    val RB_ERROR_WARNING = "2"
    val RB_ERROR_SEVERE = "3"
    val RB_ERROR_ABORT = "4"

    val KEY_USER_ID = "com.roqbot.userid"
    val KEY_USER_NAME = "com.roqbot.username"
    val KEY_AMOUNT = "com.roqbot.amount"
    val KEY_CREDITS = "com.roqbot.credits"
    val KEY_TIER = "com.roqbot.tier"
    val KEY_VENUE = "com.roqbot.venue"
    val KEY_ACTION = "com.roqbot.action"

    /**
     * This scheme has the same value as DeepLinker.CLIENT_SCHEME but is defined separately, so
     * changing one does not change the other.
     */
    private const val URI_AUTHORITY = "rqbt"
    val URI_IMAGE = URI_AUTHORITY + "://update_image"
    val URI_SOCIAL_FACEBOOK = URI_AUTHORITY + "://social/facebook"
    val URI_SOCIAL_TWITTER = URI_AUTHORITY + "://social/twitter"

    /**
     * UNKNOWN and LOCAL have no case in getURLHostFromInt, so both resolve to the production host.
     */
    const val URL_HOST_ENVIRONMENT_UNKNOWN = 0
    const val URL_HOST_ENVIRONMENT_PRODUCTION = 1
    const val URL_HOST_ENVIRONMENT_STAGE = 2
    const val URL_HOST_ENVIRONMENT_DEV = 3
    const val URL_HOST_ENVIRONMENT_DEVA = 4
    const val URL_HOST_ENVIRONMENT_DEVB = 5
    const val URL_HOST_ENVIRONMENT_DEVC = 6
    const val URL_HOST_ENVIRONMENT_BETA = 7
    const val URL_HOST_ENVIRONMENT_LOCAL = 8
    const val URL_HOST_ENVIRONMENT_QA = 9

    const val USER_FLAG_NOTIFICATION_UPVOTED_SONG = 1
    const val USER_FLAG_NOTIFICATION_QUEUED_SONG = 2
    const val USER_FLAG_NOTIFICATION_NOW_PLAYING_SONG = 3
    const val USER_FLAG_NOTIFICATION_USER_MESSAGE = 4
    const val USER_FLAG_NOTIFICATION_APPBOY = 5
    const val USER_FLAG_NOTIFICATION_NOW_PLAYING_WIDGET = 6

    /**
     * Returns a base host with no trailing slash. For example, 2 (STAGE) gives the stage host,
     * while 8 (LOCAL), 0 or any unlisted value such as 42 falls to else and gives the production
     * host.
     */
    fun getURLHostFromInt(value: Int): String {
        when (value) {
            Const.URL_HOST_ENVIRONMENT_PRODUCTION -> return "https://api.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_STAGE -> return "https://stage-api.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_DEV -> return "https://dev-api.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_DEVA -> return "https://dev-api-a.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_DEVB -> return "https://dev-api-b.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_DEVC -> return "https://dev-api-c.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_BETA -> return "https://beta-api.lormedor.com"
            Const.URL_HOST_ENVIRONMENT_QA -> return "https://qa-api.lormedor.com"
            else -> return "https://api.lormedor.com"
        }
    }
}
