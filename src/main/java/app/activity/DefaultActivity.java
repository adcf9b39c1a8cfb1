/*
 * A final activity that passes null to the ThemedActivity constructor and adds nothing else.
 */
package app.activity;

public final class DefaultActivity extends ThemedActivity
{
    public DefaultActivity() {
        super(null);
    }
}
