package com.lormedor.common.mediaplayer

/**
 * The content and skip PendingIntents share this request code; they differ in type, activity
 * versus broadcast.
 */
const val REQUEST_CODE = 100
const val NOTIFICATION_ACTION_SKIP = "action_skip"
/**
 * The notification id used both by startForeground and by every later notify.
 */
const val mId = 101
const val RB_MEDIA_PLAYER_CHANNEL = "rb_media_player_channel"
