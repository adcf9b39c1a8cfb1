package res;

import com.roqbot.client.R;

/**
 * Dimension ids of the bottom bar, each a copy of its generated R value.
 */
public abstract class BottomBarDimenIds
{
    /**
     * Same value as R.dimen.bb_icon_size; resolve it through Resources to get pixels.
     */
    public static final int iconSize = R.dimen.bb_icon_size;
}
