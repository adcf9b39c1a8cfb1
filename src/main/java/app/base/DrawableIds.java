package app.base;

/**
 * Aliases for drawable resource ids, each a copy of its generated R value.
 */
public abstract class DrawableIds
{
    /**
     * These are drawable ids, not Drawables; load them through a Context or Resources before use.
     */
    public static final int CIRCLE_BACKGROUND = R.drawable.circle_background;
    public static final int RECT_BACKGROUND = R.drawable.rect_background;
    public static final int PLACEHOLDER = R.drawable.placeholder;
    public static final int CIRCLE_PLACEHOLDER = R.drawable.circle_placeholder;
    // TalsaLia core (tcore)
    public static final int circleBackground = R.drawable.talsalia_circle_background;
    public static final int squareBackground = R.drawable.talsalia_square_background;
    // Server-driven rows (rows): pick badges and card brand images
    public static final int badgePriority = R.drawable.badge_priority;
    public static final int badgeShuffle = R.drawable.badge_shuffle;
    public static final int badgeSong = R.drawable.badge_song;
    public static final int visa = R.drawable.card_visa;
    public static final int masterCard = R.drawable.card_mastercard;
    public static final int discover = R.drawable.card_discover;
    public static final int americanExpress = R.drawable.card_amex;
    public static final int unknown = R.drawable.card_unknown;
}
