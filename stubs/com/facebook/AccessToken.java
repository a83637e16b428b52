// Stand-in for the Facebook SDK's AccessToken: the token of the current (stand-in) login, with its
// permissions, user id and expiry.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;

public class AccessToken {
    /**
     * The current token lives only in this static field, so it is gone when the process ends,
     * whereas the real SDK keeps it across launches.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
