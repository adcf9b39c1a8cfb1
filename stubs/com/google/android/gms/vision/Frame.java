// Stand-in for Mobile Vision (com.google.android.gms:play-services-vision, not served here): one camera frame.
package com.google.android.gms.vision;

public class Frame {

    public static class Metadata {
    }
}
