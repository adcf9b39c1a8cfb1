/*
 * Abstract holder of a static initialize hook whose body does nothing.
 */
package com.lormedor.common.mediaplayer;

public abstract class MediaPlayerUtils {


    public static void initialize() {
    }
}
