package com.dradatro.android.pushup.database;

import android.content.Context;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.pushup.contentProvider.FitnessAppCache;
import com.dradatro.android.pushup.contentProvider.FitnessAppContentProvider;
import com.dradatro.android.pushup.pro.ProAppConfig;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Each Robolectric test has a new app with empty databases, while the classes' singletons would keep the
 * last test's: this drops them so the app builds them again, as in a new process.
 */
public final class DataTestSupport {

    private DataTestSupport() {
    }

    public static void newProcess() {
        try {
            clear(PushUpDatabaseHelper.class, "instance");
            clear(TrainingPlanSeeder.class, "instance");
            clear(FitnessAppCache.class, "instance");
            clear(ProAppConfig.class, "instance");
            for (String list : new String[] { "createStatements", "extraStatements", "seedStatements" }) {
                Field field = FitnessAppContentProvider.class.getDeclaredField(list);
                field.setAccessible(true);
                ((List<?>) field.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** On a device the app's content provider is created when the app starts. */
    public static void startProvider(Context context) {
        context.getContentResolver().acquireContentProviderClient(context.getString(R.string.flavor_contentprovider_sqlite)).release();
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
