package app.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activity that applies a given theme before its views are created; a null theme keeps the one
 * the manifest names.
 */
public abstract class ThemedActivity extends AppCompatActivity
{
    private final Integer themeResId;

    protected ThemedActivity ( Integer themeResId )
    {
        this.themeResId = themeResId;
    }

    @Override
    protected void onCreate ( Bundle savedInstanceState )
    {
        // setTheme runs before super.onCreate so the theme is in place before any view is
        // inflated; null keeps the manifest theme.
        if ( themeResId != null ) setTheme ( themeResId );
        super.onCreate ( savedInstanceState );
    }
}
