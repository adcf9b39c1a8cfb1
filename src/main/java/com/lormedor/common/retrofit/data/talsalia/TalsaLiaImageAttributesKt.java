/*
 * Defines the image attribute value that stands for no image.
 */
package com.lormedor.common.retrofit.data.talsalia;

public final class TalsaLiaImageAttributesKt {
    public static final String IMG_NONE = "none";
}
