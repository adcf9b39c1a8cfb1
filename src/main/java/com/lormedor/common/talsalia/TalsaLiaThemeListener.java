package com.lormedor.common.talsalia;

/**
 * Gets and sets the current TalsaLia theme name.
 */
public interface TalsaLiaThemeListener {
    String getTalsaLiaTheme();

    void setTalsaLiaTheme(String theme);
}
