/*
 * Pairs attribute id arrays with index constants that name positions in them. Rating, badge, chip,
 * slider and tab attributes use literal arrays, while the row and text views use R.styleable
 * arrays and indices. An index is only meaningful against its own array.
 */
package app.base;

public abstract class StyleableAttributes
{
    // Styleable attribute resources

    public static final int[] ratingAttrIds = { 2130969688, 2130969689, 2130969690, 2130969691 };

    // specific attributes
    public static final int ratingIndexC = 0;
    public static final int ratingIndexD = 1;
    public static final int ratingIndexE = 2;
    public static final int ratingIndexF = 3;
    public static final int ratingIndexH = 0;
    public static final int ratingIndexI = 1;

    /**
     * Six entries, matching indices 0 to 5 below. For example, badgeIndexIcon is 2, the third id.
     */
    public static final int[] badgeAttrIds = { 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656 };

    // specific attributes
    public static final int badgeIndexBackgroundColor = 0;
    public static final int badgeIndexBorderColor = 1;
    public static final int badgeIndexIcon = 2;
    public static final int badgeIndexIconTint = 3;
    public static final int badgeIndexTalsaLiaTheme = 4;
    public static final int badgeIndexIconName = 5;

    /**
     * Four entries, matching chip indices 0 to 3.
     */
    public static final int[] chipAttrIds = { 2130969657, 2130969658, 2130969659, 2130969660 };

    // specific attributes
    public static final int chipIndexBackgroundColor = 0;
    public static final int chipIndexBorderColor = 1;
    public static final int chipIndexSelected = 2;
    public static final int chipIndexFadeDuration = 3;

    /**
     * Two entries each, and no named indices are declared for either array.
     */
    public final static int[] sliderAttrIds = { 2130969498, 2130969499 };
    public final static int[] tabAttrIds = { 2130969396, 2130969399 };
    // TalsaLia core (tcore)
    public static final int[] TalsaLiaRowView = R.styleable.TalsaLiaRowView;
    /**
     * Row view padding indices come from R.styleable, so they line up with the generated
     * TalsaLiaRowView array.
     */
    public static final int TalsaLiaRowView_paddingLeft = R.styleable.TalsaLiaRowView_paddingLeft;
    public static final int TalsaLiaRowView_paddingTop = R.styleable.TalsaLiaRowView_paddingTop;
    public static final int TalsaLiaRowView_paddingRight = R.styleable.TalsaLiaRowView_paddingRight;
    public static final int TalsaLiaRowView_paddingBottom = R.styleable.TalsaLiaRowView_paddingBottom;
    public static final int[] TalsaLiaTextView = R.styleable.TalsaLiaTextView;
    public static final int TalsaLiaTextView_talsaLiaTheme = R.styleable.TalsaLiaTextView_talsaLiaTheme;
    public static final int TalsaLiaTextView_talsaLiaStyle = R.styleable.TalsaLiaTextView_talsaLiaStyle;
}
