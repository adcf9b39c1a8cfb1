/*
 * Loads an image from a URL with Picasso, shrinks it by bitmapScale, blurs it with RenderScript's
 * intrinsic blur and passes the result to a BlurImageCallback. generateFromUrl keeps the last URL
 * and blurred bitmap in fields, so a repeated call for a URL whose blur already succeeded returns
 * without any callback. A null URL, a failed load or a null bitmap clears both bitmaps and reports
 * null.
 */
package com.lormedor.common.talsalia.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * bitmapScale sets the size the blur runs at: with the default 0.06, a 1000 x 500 image is blurred
 * at 60 x 30.
 */
class BlurUtil @JvmOverloads constructor(val context: Context, private var bitmapScale: Float = 0.06f) {
    private var imageUrl = ""
    private var cachedBitmap: Bitmap? = null
    private var blurredBitmap: Bitmap? = null

    private fun blurredCopy(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null) {
            return bitmap
        }

        // Math.round can reach 0 for small sources or scales, e.g. 8 * 0.06 = 0.48 rounds to 0,
        // and createScaledBitmap rejects a zero width or height, so each side is at least 1.
        val scaledWidth = Math.max(1, Math.round(bitmap.width * bitmapScale))
        val scaledHeight = Math.max(1, Math.round(bitmap.height * bitmapScale))
        val blurredBitmap: Bitmap
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false)

        // A second bitmap of the same size is the blur target, so the input and output allocations
        // stay separate.
        blurredBitmap = Bitmap.createBitmap(scaledBitmap)

        val rs = RenderScript.create(context)
        // U8_4 treats each pixel as four 8-bit channels.
        val theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

        val tmpIn = Allocation.createFromBitmap(rs, scaledBitmap)
        val tmpOut = Allocation.createFromBitmap(rs, blurredBitmap)

        theIntrinsic.setInput(tmpIn)
        theIntrinsic.forEach(tmpOut)
        tmpOut.copyTo(blurredBitmap)
        // The RenderScript context, script and allocations are released once the copy is made.
        tmpIn.destroy()
        tmpOut.destroy()
        theIntrinsic.destroy()
        rs.destroy()

        return blurredBitmap
    }

    fun generateFromUrl(url: String?, blurImageCallback: BlurImageCallback) {
        // Reload when the URL changed, or when the previous load for the same URL produced no blurred image
        if (imageUrl != url || (imageUrl.isNotEmpty() && blurredBitmap == null)) {
            imageUrl = url ?: ""
            if (imageUrl.isNotEmpty()) {
                Picasso.get().load(imageUrl).into(object : Target {
                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    }

                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                        cachedBitmap = null
                        blurredBitmap = null
                        blurImageCallback.onBlurredImage(null)
                    }

                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        // cachedBitmap keeps the unblurred source next to its blurred copy.
                        cachedBitmap = bitmap
                        blurredBitmap = if (bitmap != null) blurredCopy(bitmap) else null
                        blurImageCallback.onBlurredImage(blurredBitmap)
                    }
                })
            } else {
                cachedBitmap = null
                blurredBitmap = null
                blurImageCallback.onBlurredImage(null)
            }
        }
    }

    interface BlurImageCallback {
        fun onBlurredImage(blurredBitmap: Bitmap?)
    }
}
