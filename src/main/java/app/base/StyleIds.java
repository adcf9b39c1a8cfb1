package app.base;

/**
 * Aliases for style resource ids, each a copy of its generated R value.
 */
public abstract class StyleIds
{
    public static final int bottomSheetTheme = R.style.LormedorBottomSheetTheme;
    // TalsaLia core (tcore)
    public static final int talsalia_row = R.style.TalsaLiaRow;
    public static final int defStyle = R.style.TalsaLiaImage;
    /**
     * R turns the dot of a style name into an underscore, so these are the TalsaLiaText.Title,
     * Body1 and other TalsaLiaText styles.
     */
    public static final int title = R.style.TalsaLiaText_Title;
    public static final int body1 = R.style.TalsaLiaText_Body1;
    public static final int body2 = R.style.TalsaLiaText_Body2;
    public static final int headline = R.style.TalsaLiaText_Headline;
    public static final int subheader = R.style.TalsaLiaText_Subheader;
    public static final int DIALOG_THEME = R.style.TalsaLiaDialogTheme;
}
