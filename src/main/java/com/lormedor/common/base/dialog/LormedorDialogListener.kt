package com.lormedor.common.base.dialog

/**
 * Marker interface with no members, implemented by LormedorDialogFragment.
 */
interface LormedorDialogListener
