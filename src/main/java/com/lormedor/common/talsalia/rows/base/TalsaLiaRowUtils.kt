package com.lormedor.common.talsalia.rows.base

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.lormedor.common.retrofit.data.talsalia.TalsaLiaImageAttributes
import com.squareup.picasso.Picasso

import java.io.IOException

import app.base.BaseApp
import logging.Logger

/**
 * A row utility, which provides wrappers for getting drawables and other objects from a TalsaLia Row
 */
@SuppressLint("WrongConstant")
object TalsaLiaRowUtils {

    // Strings
    const val IconStyleOutline = "icon_outline"
    const val IconStyleSilhouette = "icon_silhouette"
    const val IMG_TRANSFORM_CIRCLE = "circle"
    const val IMG_TRANSFORM_SQUARE = "square"
    const val MODE_IMG_CENTER = "center"
    const val MODE_IMG_FILL = "fill"
    const val MODE_IMG_FIT = "fit"
    const val MODE_IMG_STRETCH = "stretch"


    const val IconStyleInverse = "icon_inverse"
    const val IconStyleSelected = "icon_selected"
    const val IconStyleHighlighted = "icon_highlighted"


    /**
     * Gets an Android drawable object given the TalsaLiaImage object and a context
     *
     * @param attributes The TalsaLia Image we use to get the drawable object
     * @param context the application context
     * @return null or a valid Android drawable object
     */
    fun getDrawableFromImage(attributes: TalsaLiaImageAttributes?, context: Context): Drawable? {

        var actualImage: Drawable? = null
        if (attributes != null) {

            // If filename isnt blank / null
            if (attributes.filename != null && attributes.filename.isNotEmpty()) {

                // Check if the filename is "none", if so don't try to find image
                val imageID = if (!attributes.filename.equals("none", ignoreCase = true)) {
                    context.resources.getIdentifier(attributes.filename, "drawable", context.packageName)
                } else {
                    0
                }
                // getIdentifier returns 0 for unknown names; those fall through to the URL below.
                actualImage = if (imageID != 0) ContextCompat.getDrawable(context, imageID) else null
            }

            if (actualImage == null) {
                // Attempt to create the filename
                val sessionData = BaseApp.getSessionListener(context).sessionData
                // Remote images are requested at size 500.
                val url = attributes.getImageUrl(sessionData, 500)
                if (url != null) {
                    try {
                        // Picasso's get() loads synchronously and blocks, so this must not run on
                        // the main thread.
                        val bitmap = Picasso.get().load(url).get()
                        actualImage = BitmapDrawable(context.resources, bitmap)
                    } catch (e: IOException) {
                        // A failed download leaves the result null instead of throwing.
                        e.printStackTrace()
                    }
                }
            }

        }

        return actualImage
    }

    /**
     * Gets the color represented by a hex value, 0 if not found
     *
     * @param hexValue The hex value to obtain the color from
     * @return 0 or a hex color integer
     */
    fun getHexColor(hexValue: String?): Int {
        var color = 0
        if (hexValue != null) {
            try {
                // parseColor accepts "#RRGGBB", "#AARRGGBB" and named colors such as "red"; 0 is
                // returned on failure, which is also transparent black.
                color = Color.parseColor(hexValue)
            } catch (e: IllegalArgumentException) {
                Logger.e(e, "Illegal Color thrown down.  Color: %s is not recognized",
                        hexValue)
            }

        }
        return color
    }

    /**
     * Get the drawable resource id by looking up a drawable in resources with the name specified.
     *
     * @param resName the resource drawable name
     * @param context the context for resource lookups
     * @return the resource id, 0 if the name is null, or -1 if the name is "none"
     */
    fun getImageFromName(resName: String?, context: Context): Int {
        if (resName == null)
            return 0

        // -1 lets callers tell an explicit "none" apart from a missing name (0), which
        // getIdentifier also returns when nothing is found.
        return if (resName == "none") {
            -1
        } else {
            context.resources.getIdentifier(resName, "drawable", context.packageName)
        }
    }

    /**
     * Gets the color represented by the first recognized hex value, 0 if not found
     *
     * @param colors a vararg of hex values to obtain the color from
     * @return 0 or a hex color integer
     */
    fun getHexColor(vararg colors: String?): Int {
        // The first color that parses wins, e.g. (null, "bad", "#FF0000") gives red; each bad
        // value is logged.
        for (c in colors) {
            if (c != null) {
                try {
                    return Color.parseColor(c)
                } catch (e: IllegalArgumentException) {
                    Logger.e(e, "Illegal Color thrown down.  Color: %s is not recognized", c)
                }

            }
        }

        return 0
    }
}
