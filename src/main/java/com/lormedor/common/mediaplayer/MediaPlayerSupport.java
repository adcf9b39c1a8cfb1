/*
 * Declares an empty abstract type that adds no state or behaviour.
 */
package com.lormedor.common.mediaplayer;

public abstract class MediaPlayerSupport {
}
