/*
 * Holds four pixel dimension ids and four R.xml ids for bottom bars, one for each tab count from
 * two to five.
 */
package app.base;

public abstract class DimenResources
{
    public static final int dimenIdFirst = R.dimen.dimen_first_px_default;
    public static final int dimenIdSecond = R.dimen.dimen_second_px_default;
    public static final int dimenIdThird = R.dimen.dimen_third_px_default;
    public static final int dimenIdFourth = R.dimen.dimen_four_px_default;
    // TalsaLia core (tcore)
    public static final int twoTabs = R.xml.bottombar_tabs_2;
    public static final int threeTabs = R.xml.bottombar_tabs_3;
    public static final int fourTabs = R.xml.bottombar_tabs_4;
    public static final int fiveTabs = R.xml.bottombar_tabs_5;
}
