// Stand-in for Google Pay (com.google.android.gms:play-services-wallet, not served here): constants.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_SANDBOX = 0;
    public static final int ENVIRONMENT_TEST = 3;
    public static final int THEME_DARK = 0;

    private WalletConstants() {
    }
}
