package com.lormedor.common.talsalia

/**
 * Gets and sets the current TalsaLia theme name.
 */
interface TalsaLiaThemeListener {
    /**
     * Nullable, so every reader must handle a missing theme name.
     */
    var talsaLiaTheme: String?
}
