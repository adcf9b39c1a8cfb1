/*
 * Holds four view ids written as consecutive literal numbers rather than taken from R, and four
 * font resource ids.
 */
package app.base;

public abstract class ViewResources
{
    public static final int viewIdFirst = 2131296256;
    public static final int viewIdSecond = 2131296257;
    public static final int viewIdThird = 2131296258;
    public static final int viewIdFourth = 2131296259;
    // TalsaLia core (tcore)
    public static final int roboto_regular = R.font.roboto_regular;
    public static final int roboto_medium = R.font.roboto_medium;
    public static final int roboto_black = R.font.roboto_black;
    /**
     * body1_font is the same font resource as roboto_regular.
     */
    public static final int body1_font = R.font.roboto_regular;
}
