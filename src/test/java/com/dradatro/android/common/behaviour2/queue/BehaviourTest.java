package com.dradatro.android.common.behaviour2.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;

import com.dradatro.android.common.behaviour2.BehaviourKeys;
import com.dradatro.android.common.behaviour2.rules.BehaviourRule;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.hints.TipProgress;
import com.dradatro.android.common.util.ThreadHandlers;

import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BehaviourTest {

    private static final long SCREEN_ID = 7L;
    private static final long CREATED = 67108864L;
    private static final long RESUMED = 67174400L;

    public static class CountedActivity extends BehaviourActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected Long getReportFragmentId() {
            return SCREEN_ID;
        }
    }

    /** The manifest's provider, as the system creates it at process start. */
    @Before
    public void createProvider() {
        Robolectric.buildContentProvider(FitnessAppContentProvider.class).create();
    }

    private static void idleBehaviourThread() {
        shadowOf(ThreadHandlers.getInstance().getHandler("handlerFocusQueue").getLooper()).idle();
    }

    private static long count(long key) {
        return BehaviourContentProviderManager.getInstance().getBehaviour(key).getCount();
    }

    /** A screen counts its own lifecycle: each visit counts created and resumed once more. */
    @Test
    public void screenCountsItsLifecycle() {
        ActivityController<CountedActivity> first = Robolectric.buildActivity(CountedActivity.class).setup();
        idleBehaviourThread();
        assertEquals(1, count(BehaviourKeys.getKey(SCREEN_ID, CREATED)));
        assertEquals(1, count(BehaviourKeys.getKey(SCREEN_ID, RESUMED)));

        first.pause().stop().destroy();
        Robolectric.buildActivity(CountedActivity.class).setup();
        idleBehaviourThread();
        assertEquals(2, count(BehaviourKeys.getKey(SCREEN_ID, CREATED)));
        assertEquals(0, count(BehaviourKeys.getKey(8L, CREATED)));
    }

    private static class CountingRule extends BehaviourRule {
        private final Long fragmentId;
        private final long required;
        int satisfied;

        CountingRule(Long fragmentId, long required) {
            this.fragmentId = fragmentId;
            this.required = required;
        }

        @Override
        public List<Long> getRequiredBehaviourIds() {
            return Arrays.asList(required);
        }

        @Override
        public void onSatisfied(BehaviourQueueListener queue) {
            satisfied++;
            queue.onQueueChanged();
        }

        @Override
        public Long getFragmentId() {
            return fragmentId;
        }

        @Override
        public boolean isSatisfied(TipProgress ownProgress, LongSparseArray<TipProgress> dependencies) {
            return dependencies.get(required).getCount() >= 1 && (ownProgress == null || ownProgress.getCount() == 0);
        }
    }

    /**
     * Queued rules run while the screen is visible: a satisfied rule fires once and counts its own
     * id, one without an id fires too, and an unsatisfied one is dropped without firing.
     */
    @Test
    public void queuedRulesRunWhileVisible() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BehaviourHandler handler = BehaviourHandler.forActivity(activity);
        handler.reportBehaviour(100L);
        idleBehaviourThread();

        CountingRule withId = new CountingRule(200L, 100L);
        CountingRule withoutId = new CountingRule(null, 100L);
        CountingRule unmet = new CountingRule(300L, 101L);
        handler.addRule(withId);
        handler.addRule(unmet);
        handler.addRule(withoutId);
        idleBehaviourThread();
        assertEquals(0, withId.satisfied);

        handler.setVisible(true);
        for (int i = 0; i < 5; i++) {
            idleBehaviourThread();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, withId.satisfied);
        assertEquals(1, withoutId.satisfied);
        assertEquals(0, unmet.satisfied);
        assertEquals(1, count(200L));
        assertEquals(0, count(300L));
    }
}
