/*
 * Registers the single behaviour table under the given authority and creates it at schema version
 * 1.
 */
package com.dradatro.android.common.contentProvider.behaviour;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * The behaviour counters: how often (count) and when last (lastCount, ms) a behaviour or tip
 * (behaviourId) happened.
 */
public class BehaviourFacade extends ContentProviderFacade {

    private static final String TABLE_BEHAVIOUR = "behaviour";

    private static final int CODE_BEHAVIOUR = 201;

    /**
     * Each constructor call sets this, so it is null until the first BehaviourFacade exists.
     */
    public static Uri CONTENT_URI_BEHAVIOUR;

    public BehaviourFacade(Context context, String authority) {
        super(context, authority);
        CONTENT_URI_BEHAVIOUR = addTable(TABLE_BEHAVIOUR, CODE_BEHAVIOUR);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public List<String> getCreateStatements() {
        List<String> statements = new ArrayList<>();
        // behaviourId is the primary key, so each id has at most one row. count and lastCount fall
        // back to 0 when an insert leaves them out.
        statements.add("CREATE TABLE IF NOT EXISTS " + TABLE_BEHAVIOUR
                + " (behaviourId INTEGER PRIMARY KEY, count INTEGER NOT NULL DEFAULT 0, lastCount INTEGER NOT NULL DEFAULT 0);");
        return statements;
    }
}
