package app.base;

/**
 * Aliases for dimension resource ids, each a copy of its generated R value.
 */
public abstract class DimenIds
{
    /**
     * These are resource ids, not pixel sizes; resolve them through Resources, for example
     * getDimensionPixelSize, before use.
     */
    public static final int ICON_SIZE = R.dimen.icon_size;
    public static final int ICON_PADDING = R.dimen.icon_padding;
    // TalsaLia core (tcore)
    public static final int paddingDefault = R.dimen.talsalia_padding_default;
    public static final int imageSize = R.dimen.talsalia_image_size;
    public static final int borderWidth = R.dimen.talsalia_border_width;
    public static final int rbSize = R.dimen.rb_size;
    /**
     * The 2x and 3x sizes are separate resources, not multiples of rbSize computed here.
     */
    public static final int rbSize2x = R.dimen.rb_size_2x;
    public static final int rbSize3x = R.dimen.rb_size_3x;
    // Server-driven rows (rows)
    public static final int pagerPadding = R.dimen.rows_pager_padding;
}
