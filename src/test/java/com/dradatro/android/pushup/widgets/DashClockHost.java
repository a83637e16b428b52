/*
 * Binds the app's own DashClock extension inside Robolectric and prints what it publishes, playing
 * the host's side. requestUpdate resolves the service that answers the extension action in the
 * app's package, builds it with Robolectric and wraps its binder as an IExtension. It then calls
 * onInitialize with a Host before onUpdate, so the extension has somewhere to publish. Host
 * collects published data in a bounded queue that requestUpdate polls. The host test first stores
 * one session so the card has a record to show, then prints each field of the first update, or a
 * note when none arrived within ten seconds.
 */
package com.dradatro.android.pushup.widgets;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.dradatro.android.pushup.database.PreferenceEnums.SessionType;
import com.dradatro.android.pushup.database.PushUpDatabaseHelper;
import com.dradatro.android.pushup.model.Session;
import com.dradatro.android.pushup.viewmodel.PushUpViewModel;
import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the DashClock app's part, which is not served here: finds the app's extension the way
 * DashClock does (a service answering the extension action), binds it, asks it for an update and
 * prints what it publishes. Not a test (the build leaves it out); run it with
 * {@code mvn -q test -Dtest=DashClockHost}.
 */
@RunWith(RobolectricTestRunner.class)
public class DashClockHost {

    /** What the extension tells its host. */
    public static class Host extends IExtensionHost.Stub {
        /**
         * Holds at most 10 updates: add throws IllegalStateException on an eleventh unconsumed
         * one, and requestUpdate takes only the first.
         */
        public final BlockingQueue<ExtensionData> published = new ArrayBlockingQueue<ExtensionData>(10);
        /**
         * Last value the extension set through setUpdateWhenScreenOn; false until it calls it.
         */
        public boolean updateWhenScreenOn;

        @Override
        public void publishUpdate(ExtensionData data) {
            published.add(data);
        }

        /**
         * Content URI watching is not modelled; the extension's calls succeed and change nothing.
         */
        @Override
        public void addWatchContentUris(String[] contentUris) {
        }

        @Override
        public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            this.updateWhenScreenOn = updateWhenScreenOn;
        }

        @Override
        public void removeAllWatchContentUris() {
        }
    }

    /** Finds the app's DashClock extension, binds it and asks it for its first update. */
    @SuppressWarnings("unchecked")
    public static ExtensionData requestUpdate(Application app, Host host) throws Exception {
        Intent action = new Intent(DashClockExtension.ACTION_EXTENSION).setPackage(app.getPackageName());
        // GET_META_DATA is needed so that info.metaData is filled for the protocolVersion read
        // below; without it metaData is null and the print throws.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(action, PackageManager.GET_META_DATA);
        // Takes the first match and throws IndexOutOfBoundsException if no service in the package
        // answers the action.
        ServiceInfo info = found.get(0).serviceInfo;
        System.out.println("extension: " + info.name + " (protocol " + info.metaData.get("protocolVersion") + ", "
                + app.getString(info.labelRes) + ")");

        // Names the found class explicitly, so the bind intent targets exactly the service
        // resolved above.
        Intent bind = new Intent(action).setClassName(info.packageName, info.name);
        // The cast assumes the class named in the manifest is a Service; create() runs onCreate
        // before onBind is called.
        Service service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name), bind).create().get();
        IBinder binder = service.onBind(bind);
        IExtension extension = IExtension.Stub.asInterface(binder);
        // Must come before onUpdate, because it hands over the Host the extension publishes to;
        // false marks this as a first connection, not a reconnect.
        extension.onInitialize(host, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        // Returns null if nothing was published within ten seconds, which host() reports as
        // "nothing published".
        return host.published.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The session is stored under the user id the settings currently hold.
        long userId = PushUpViewModel.getInstance().getSettingsViewModel().getUserSettings().id.get();
        long now = System.currentTimeMillis();
        // Stores a session with 42 in two places, which the extension test reads back as the
        // record, running from ten minutes before now (600000 ms) to one minute before (60000 ms).
        PushUpDatabaseHelper.getInstance(app).insertSession(new Session(0, 1, 42, 42, 0, SessionType.values()[0], false, 13,
                now - 600000, now - 60000, 0, userId, 16, false, false, false, false), false);

        Host host = new Host();
        ExtensionData data = requestUpdate(app, host);
        System.out.println("updates when the screen turns on: " + host.updateWhenScreenOn);
        if (data == null) {
            System.out.println("nothing published");
            return;
        }
        System.out.println("visible: " + data.visible());
        // Turns the icon's resource id into its entry name for readable output.
        System.out.println("icon: " + app.getResources().getResourceEntryName(data.icon()));
        // The status can span lines; newlines are printed as " / " to keep it on one line.
        System.out.println("status: " + data.status().replace("\n", " / "));
        System.out.println("expanded title: " + data.expandedTitle());
        System.out.println("expanded body: " + data.expandedBody());
        // Assumes the click intent names an explicit component; otherwise getComponent() is null
        // and this line throws.
        System.out.println("tap opens: " + data.clickIntent().getComponent().getClassName());
    }
}
