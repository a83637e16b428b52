/*
 * Lists the facades the content provider serves, gamification first and then behaviour. Both get
 * the same authority, so their URIs share it.
 */
package com.dradatro.android.common.contentProvider;

import android.content.Context;

import com.dradatro.android.common.contentProvider.behaviour.BehaviourFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * The facades the app's content provider serves.
 */
public class FacadeUtils {

    private FacadeUtils() {
    }

    /** The facades under the default authority (package name + ".contentProvider.SQLite"). */
    public static List<ContentProviderFacade> getFacades(Context context) {
        return getFacades(context, context.getPackageName() + ".contentProvider.SQLite");
    }

    /**
     * Each call builds new facades. Their constructors reset the static CONTENT_URI fields, so
     * those URIs carry the authority of the latest call.
     */
    public static List<ContentProviderFacade> getFacades(Context context, String authority) {
        List<ContentProviderFacade> facades = new ArrayList<>();
        facades.add(new GamificationFacade(context, authority));
        facades.add(new BehaviourFacade(context, authority));
        return facades;
    }
}
