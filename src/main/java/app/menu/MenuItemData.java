package app.menu;

/**
 * One selectable menu entry: its id and title.
 */
public class MenuItemData
{
    private final int id;
    private final CharSequence title;

    public MenuItemData ( int id, CharSequence title )
    {
        this.id = id;
        this.title = title;
    }

    public int getId()
    {
        return id;
    }

    public CharSequence getTitle()
    {
        return title;
    }
}
