package com.dradatro.android.interfaces;

/**
 * The user's friends as the Graph API answers /me/friends (no member of it is read).
 */
public class FacebookFriends {
}
