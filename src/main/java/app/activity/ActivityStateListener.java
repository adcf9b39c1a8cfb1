/*
 * Declares hooks an activity host calls for screen mode changes, saving and restoring Bundle
 * state, and menu selection reported with a view id.
 */
package app.activity;

import android.os.Bundle;

import app.menu.MenuItemData;

public interface ActivityStateListener
{
    void setScreenMode ( int currState );

    void restoreState ( Bundle savedInstanceState );

    void onSaveInstanceState ( Bundle savedInstanceState );

    boolean onMenuItemSelected ( int viewId, MenuItemData menuItemData );
}
