package app.device

import androidx.recyclerview.widget.LinearSnapHelper

/**
 * Snap helper of the horizontal TalsaLia rows: a flung list settles with one card centred.
 */
class HorizontalSnapHelper : LinearSnapHelper()
