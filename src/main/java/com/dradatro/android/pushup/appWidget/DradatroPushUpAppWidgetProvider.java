/*
 * Fills the home-screen widget with the overall and today's push-up totals from the database
 * helper, and makes a tap open either the main screen or the login screen depending on the stored
 * login flag. onUpdate does the drawing. refreshWidgets and both custom actions in onReceive look
 * up every widget id for a provider class and pass them back into onUpdate.
 * sendDatabaseChangedBroadcast sends the action that reaches onReceive and triggers that refresh.
 * The context field is filled by the first callback to run, and refreshWidgets relies on it.
 */
package com.dradatro.android.pushup.appWidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.deep.squat.exercise.master.R;
import com.dradatro.android.common.util.logging.AppLog;
import com.dradatro.android.pushup.activities.FitnessAppLoginActivity;
import com.dradatro.android.pushup.activities.MainActivity;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;

public class DradatroPushUpAppWidgetProvider
        extends AppWidgetProvider {

    /**
     * First context handed to any callback; refreshWidgets reads it because it takes no context
     * parameter of its own.
     */
    private Context context;
    
    /**
     * Keeps only the first non-null context; later calls leave the field unchanged.
     */
    private void storeContext(Context context) {
        if (this.context == null)
            this.context = context;
    }

    @Override
    public void onUpdate(Context contextPar, AppWidgetManager appWidgetManager, int[] appWidgetIdsPar) {
        super.onUpdate(contextPar, appWidgetManager, appWidgetIdsPar);

        storeContext(contextPar);

        AppLog.debug("dradatroFitnessApps", "DradatroPushUpAppWidgetProvider::onUpdate");

        // Both totals are read once before the loop, so every widget id in one pass shows the same
        // pair of numbers.
        int allPushUps = PushUpDatabaseHelper.getInstance(contextPar).getTotalPushups();
        int todayPushUps = PushUpDatabaseHelper.getInstance(contextPar).getTodayPushups();
        
        for (int appWidgetId : appWidgetIdsPar) {

            // Each widget is built inside its own try, so an exception for one id is logged and
            // the loop moves on to the next id.
            try {
                AppLog.debug("dradatroFitnessApps", "Updating widget " + appWidgetId);

                RemoteViews remoteViews = new RemoteViews(contextPar.getPackageName(), R.layout.widget_layout);

                remoteViews.setTextViewText(R.id.widget_txt_overall, String.valueOf(allPushUps));
                remoteViews.setTextViewText(R.id.widget_txt_today, String.valueOf(todayPushUps));

                // Request code 0 with FLAG_UPDATE_CURRENT lets an existing matching PendingIntent
                // be reused with its extras replaced, instead of a new one being created each
                // pass.
                PendingIntent clickIntent = PendingIntent.getActivity(contextPar,
                        0,
                        createClickIntent(contextPar),
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                remoteViews.setOnClickPendingIntent(R.id.widget_ll_parent, clickIntent);

                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

            } catch (Exception ex) {
                AppLog.errorWithThrowable("dradatroFitnessApps", "error updating widget", ex);
            }
        }

    }

    /**
     * Updates all widgets of this provider class using the stored context.
     */
    protected void refreshWidgets() {
        // Needs context to have been stored earlier; onReceive stores it just before calling this.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        // getClass() makes a subclass refresh its own widgets rather than this class's.
        ComponentName thisWidget = new ComponentName(context, getClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

        onUpdate(context, appWidgetManager, allWidgetIds);
    }

    @Override
    public void onEnabled(Context contextPar) {
        super.onEnabled(contextPar);
        storeContext(contextPar);
    }

    @Override
    public void onReceive(Context contextPar, Intent intentPar) {
        // The superclass dispatches the standard widget broadcasts, such as the update action, to
        // onUpdate and the other callbacks.
        super.onReceive(contextPar, intentPar);

        storeContext(contextPar);

        if (intentPar.getAction().equals("com.dradatro.android.pushup.DATABASE_CHANGED")) {
            AppLog.debug("dradatroFitnessApps", "update called " + getClass().getName());
            refreshWidgets();
        }

        if (intentPar.getAction().equals("UPDATE_DRADATRO_WIDGET")) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contextPar);
            // Unlike refreshWidgets, this branch names this class directly, so it refreshes this
            // provider's widgets even when it runs on a subclass.
            ComponentName thisWidget = new ComponentName(contextPar, DradatroPushUpAppWidgetProvider.class);

            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            this.onUpdate(contextPar, appWidgetManager, allWidgetIds);
        }
    }

    public static void sendDatabaseChangedBroadcast(Context contextPar) {
        // The intent is addressed explicitly to this provider, so the broadcast reaches this
        // receiver and lands in the database-changed branch of onReceive.
        Intent myintent = new Intent(contextPar, DradatroPushUpAppWidgetProvider.class);
        myintent.setAction("com.dradatro.android.pushup.DATABASE_CHANGED");
        contextPar.sendBroadcast(myintent);
    }

    /**
     * Create the click-intent according to the user status:
     * -user logged in -> open the MainActivity
     * -user not logged in -> open the Login-Activity
     *
     * @return destination intent (Main or Login-Activity) depending on user status.
     */
    public Intent createClickIntent(Context context) {
        // Check if the user is logged in
        boolean isUserLoggedIn = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().isUserLoggedIn();

        Intent myIntent;

        // The flag is read when onUpdate builds the views, so the tap target stays fixed until the
        // next widget update.
        if (!isUserLoggedIn) {
            myIntent = new Intent(context, FitnessAppLoginActivity.class);
        }
        else {
            myIntent = new Intent(context, MainActivity.class);
        }

        return myIntent;
    }

}
