package com.dradatro.android.common.contentProvider.behaviour;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.pushup.database.DataTestSupport;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BehaviourContentProviderManagerTest {

    /** A counted behaviour is kept in the app's provider; one never counted reads as 0 (the ad rule reads it unchecked). */
    @Test
    public void behaviourCountersKeptInProvider() {
        DataTestSupport.newProcess();
        Context context = RuntimeEnvironment.getApplication();
        DataTestSupport.startProvider(context);
        BehaviourContentProviderManager manager = BehaviourContentProviderManager.getInstance();

        for (int i = 0; i < 2; i++) {
            TipProgress progress = manager.getBehaviour(17L);
            progress.increment();
            progress.setLastCount(1000L + i);
            manager.saveBehaviour(progress);
        }

        LongSparseArray<TipProgress> counters = manager.getBehaviours(Arrays.asList(17L, 18L));
        assertEquals(2, counters.get(17L).getCount());
        assertEquals(1001L, counters.get(17L).getLastCount());
        assertEquals(0, counters.get(18L).getCount());
    }
}
