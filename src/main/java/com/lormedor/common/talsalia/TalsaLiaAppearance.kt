package com.lormedor.common.talsalia

import app.base.AppSessionListener
import com.lormedor.common.talsalia.rows.base.TalsaLiaRowUtils
import com.lormedor.common.prefs.AppPrefs
import com.lormedor.common.retrofit.data.talsalia.TalsaLiaTheme
import logging.Logger

/**
 * Resolves named colors through themes kept in AppPrefs, with a built-in theme as the last
 * fallback.
 */
class TalsaLiaAppearance(private val mAppPrefs: AppPrefs) {
    private var mTalsaLiaAppearanceListeners: List<TalsaLiaAppearanceListener>? = null
    private val mThemeMap: MutableMap<String, TalsaLiaTheme> = HashMap(5)
    @Transient
    private val hardcodedTheme = TalsaLiaTheme(
            "#283544",
            "#ffffff",
            "#ffffff",
            "#007ee4",
            "#95999d",
            "#ffffff",
            "#ffffff",
            "#283544",
            "#63666a")


    private fun getTheme(themeName: String?): TalsaLiaTheme {
        val hasTalsaLiaAppearance = mAppPrefs.hasTalsaLiaAppearance()
        // Prefs are loaded lazily on the first lookup, only while the map is empty. Throws if
        // hasTalsaLiaAppearance returns null.
        if (mThemeMap.isEmpty() && hasTalsaLiaAppearance!!)
            mThemeMap.putAll(mAppPrefs.talsaLiaAppearance)

        // Lookup order: the named theme, then "main_theme", then hardcodedTheme, so this never
        // returns null.
        var theme = mThemeMap[themeName]

        if (theme == null)
            theme = mThemeMap["main_theme"]

        if (theme == null)
            theme = hardcodedTheme

        return theme
    }

    /**
     * Check if the given String is hexadecimal color or a named resource
     *
     * @param color the String to check
     * @return true if hexadecimal, false otherwise
     */
    private fun isHexColor(color: String?): Boolean {
        // Any value starting with "#" counts as hex; whether the rest is valid is not checked
        // here.
        return color != null && color.startsWith("#")
    }

    private fun storeAppearance(appearance: Map<String, TalsaLiaTheme>) {
        // An empty map is not saved, so the last saved appearance stays in prefs. setAppearance
        // still clears the in-memory themes.
        if (appearance.isNotEmpty())
            mAppPrefs.saveTalsaLiaAppearance(appearance)
        else Logger.log("Trying to store an empty theme map!")
    }

    /**
     * TalsaLia objects will usually use String values that represent a named color to
     * dynamically color elements.  If the API sends us a hex value for the color,
     * we use it.
     *
     * @param color     The color value to parse.  This can be a Hex String (#000000) or a named value.
     * @param themeName The desired theme name
     *
     * @return an <pre>int</pre> of the retrieved color
     */
    @JvmOverloads
    fun getColor(color: String?, themeName: String? = "main_theme"): Int {
        // A hex value ignores themeName. A name is resolved in the theme and the result is parsed
        // as hex.
        return if (isHexColor(color))
            TalsaLiaRowUtils.getHexColor(color)
        else
            TalsaLiaRowUtils.getHexColor(getColorFromString(color, themeName))
    }

    fun getColorFromString(colorName: String?, theme: String?): String? {
        return getTheme(theme).getColor(colorName)
    }

    /**
     * Get the background color of the row's icon
     *
     * @param key       the desired key for this color
     * @param styleName the icon style name
     * @param themeName the given theme name
     *
     * @return The color of the row's icon
     */
    fun getIconBackgroundColor(key: String?, styleName: String?, themeName: String?): Int {
        var styleKey: String? = null
        // The style is only used when no key is given. "solid" and "selected" both map to
        // fg_color, and other styles keep a null key.
        if (key == null && styleName != null) {
            when {
                styleName.equals("solid", ignoreCase = true) -> {
                    styleKey = "fg_color"
                }
                styleName.equals("highlighted", ignoreCase = true) -> {
                    styleKey = "highlighted_color"
                }
                styleName.equals("selected", ignoreCase = true) -> {
                    styleKey = "fg_color"
                }
            }
        }

        return getColor(styleKey ?: key, themeName)
    }

    fun getIconBorderColor(key: String?, styleName: String?, themeName: String?): Int {
        // With no style there is no border, and 0 is returned instead of a color.
        styleName
                ?: return 0

        return when {
            styleName.equals("outline", ignoreCase = true) -> getColor(key
                    ?: "fg_color", themeName)
            styleName.equals("inactive", ignoreCase = true) -> getColor(key
                    ?: "inactive_color", themeName)
            else -> getColor(null, themeName)
        }
    }

    /**
     * Get the color to be applied to the row icon's tint
     *
     * @param key       the desired key for this color
     * @param styleName the icon style name
     * @param themeName the given theme name
     *
     * @return The desired color
     */
    fun getIconTintColor(key: String?, styleName: String?, themeName: String?): Int {
        var styleKey: String? = null
        // An explicit key always wins. Otherwise unknown styles fall back to fg_color, e.g.
        // "inactive" gives inactive_color, "foo" gives fg_color.
        if (key == null) {
            styleKey = "fg_color"
            if (styleName == null || styleName.equals("outline", ignoreCase = true)) {
                styleKey = "fg_color"
            } else if (styleName.equals("solid", ignoreCase = true)) {
                styleKey = "bg_color"
            } else if (styleName.equals("highlighted", ignoreCase = true)) {
                styleKey = "accent_color"
            } else if (styleName.equals("selected", ignoreCase = true)) {
                styleKey = "highlighted_color"
            } else if (styleName.equals("inactive", ignoreCase = true)) {
                styleKey = "inactive_color"
            }
        }

        return getColor(styleKey ?: key, themeName)
    }

    /**
     * Sets the current appearance of this application based on the given map.
     * This method changes the shared preferences associated with the appearance of
     * the application.
     *
     * @param themeMap      A map of theme names to the themes of the application.
     * @param rbAppListener listener whose current activity is notified of the change
     */
    fun setAppearance(themeMap: Map<String, TalsaLiaTheme>, rbAppListener: AppSessionListener) {
        // The new map replaces the in-memory themes before anyone is notified, so listeners read
        // the new colors.
        mThemeMap.clear()
        mThemeMap.putAll(themeMap)

        // The current activity is told first, then the map is saved, then the component listeners
        // are called.
        rbAppListener.themeSettings?.onAppearanceChange(this)
        storeAppearance(themeMap)

        if (mTalsaLiaAppearanceListeners != null) {
            for (listener in mTalsaLiaAppearanceListeners!!)
                listener.onAppearanceChange(this)
        }
    }

    interface TalsaLiaAppearanceListener {
        /**
         * Called when the appearance config occurs.  This is currently used
         * to notify TalsaLia Components that the TalsaLia appearance has changed.
         *
         * @param appearance an instance of TalsaLiaAppearance to update the view.
         */
        fun onAppearanceChange(appearance: TalsaLiaAppearance)
    }

    companion object
}
