/*
 * A singleton, made on first use, that reads behaviour counters into TipProgress objects and
 * writes them back through the behaviour table. It finds rows by behaviourId. Each call fetches
 * the ContentResolver anew from the ViewModel's application context.
 */
package com.dradatro.android.common.contentProvider.behaviour;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.common.viewmodel.ViewModel;

import java.util.List;

/**
 * Reads and writes the behaviour counters through the content provider. A behaviour never stored
 * reads as count 0.
 */
public class BehaviourContentProviderManager {

    private static BehaviourContentProviderManager instance;

    private BehaviourContentProviderManager() {
    }

    /**
     * Synchronized so that two threads calling first cannot build two instances.
     */
    public static synchronized BehaviourContentProviderManager getInstance() {
        if (instance == null) {
            instance = new BehaviourContentProviderManager();
        }
        return instance;
    }

    private ContentResolver resolver() {
        return ViewModel.getInstance().getApplicationContext().getContentResolver();
    }

    /** One entry per id asked for. */
    public LongSparseArray<TipProgress> getBehaviours(List<Long> ids) {
        // Duplicate ids fall on one key, so the later put wins; both hold the same stored values.
        // An empty list gives an empty array.
        LongSparseArray<TipProgress> result = new LongSparseArray<>();
        for (Long id : ids) {
            result.put(id, getBehaviour(id));
        }
        return result;
    }

    public TipProgress getBehaviour(long behaviourId) {
        TipProgress progress = new TipProgress(behaviourId);
        // Needs BehaviourFacade's static URI, which building the facades sets. The id goes in as
        // decimal text for the selection.
        Cursor cursor = resolver().query(BehaviourFacade.CONTENT_URI_BEHAVIOUR, new String[] { "count", "lastCount" },
                "behaviourId = ?", new String[] { String.valueOf(behaviourId) }, null);
        // A null cursor or no matching row leaves the TipProgress as it was built from the id
        // alone.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                progress.setCount(cursor.getLong(0));
                progress.setLastCount(cursor.getLong(1));
            }
            cursor.close();
        }
        return progress;
    }

    public void saveBehaviour(TipProgress behaviour) {
        ContentValues values = new ContentValues();
        values.put("count", behaviour.getCount());
        values.put("lastCount", behaviour.getLastCount());
        String[] args = { String.valueOf(behaviour.getTipId()) };
        // The update runs first. When it matches no row (a result below 1), the id is added to the
        // values and a row is inserted. A counter that exists is overwritten in place. Example:
        // the first save of id 7 updates nothing and inserts 7. Later saves update that row.
        if (resolver().update(BehaviourFacade.CONTENT_URI_BEHAVIOUR, values, "behaviourId = ?", args) < 1) {
            values.put("behaviourId", behaviour.getTipId());
            resolver().insert(BehaviourFacade.CONTENT_URI_BEHAVIOUR, values);
        }
    }
}
