package app.base;

/**
 * Aliases for string resource ids used as default names.
 */
public abstract class StringResources
{
    // String resources
    public static final int stringIdFirst = R.string.name_first_default;
    public static final int stringIdSecond = R.string.name_second_default;
}
