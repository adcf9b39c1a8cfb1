package app.menu;

/**
 * One selectable menu entry.
 */
public class MenuItemData
{
}
