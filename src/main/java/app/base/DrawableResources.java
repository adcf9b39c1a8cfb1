package app.base;

/**
 * Drawable ids of the player notification under readable names.
 */
public final class DrawableResources {
    public static final int logo = R.drawable.img_logo_white;
    public static final int skipIcon = R.drawable.ic_skip_next_white_36dp;

    /**
     * Private constructor: this class only holds constants and is never instantiated.
     */
    private DrawableResources() {
    }
}
