// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core): a user access token.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public final class AccessToken {

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String token, Set<String> permissions) {
        this.token = token;
        this.permissions = permissions == null ? Collections.<String>emptySet() : permissions;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
