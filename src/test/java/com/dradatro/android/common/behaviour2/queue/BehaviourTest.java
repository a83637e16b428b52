package com.dradatro.android.common.behaviour2.queue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.dradatro.android.common.behaviour2.BehaviourKeys;
import com.dradatro.android.common.contentProvider.behaviour.BehaviourContentProviderManager;
import com.dradatro.android.common.util.ThreadHandlers;

import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
}
