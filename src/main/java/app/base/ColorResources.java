/*
 * Gives color resource ids stable names: one search icon tint, four numbered default colors and
 * three colors for server-driven rows, each read from R.color.
 */
package app.base;

public abstract class ColorResources
{
    public static final int searchIconTint = R.color.search_icon_tint;
    // Color resources
    public static final int colorIdFirst = R.color.color_first_default;
    public static final int colorIdSecond = R.color.color_second_default;
    public static final int colorIdThird = R.color.color_third_default;
    public static final int colorIdFourth = R.color.color_fourth_default;
    // Server-driven rows (rows)
    public static final int gradientEnd = R.color.rows_gradient_end;
    public static final int secondaryTint = R.color.rows_secondary_tint;
    public static final int gradientOverlay = R.color.rows_gradient_overlay;
}
