package com.sb.host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import com.sb.app.application.BackToCallService;
import com.sb.app.application.VoipService;
import com.sb.sdk.messagemanager.services.XmppConnectionService;
import com.sb.stubs.contacts.ContactsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android plays for the app under Robolectric: the Contacts provider, services
 * created, started and bound as the app asks for them, the permission prompt answered, the next
 * activity shown, and the main looper run while the loopback servers answer.
 */
public final class AndroidHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private final List<ActivityController<?>> shown = new ArrayList<>();
    private ConnectionService telecomBound;

    /** The host of the running test (the bind shadow reaches it). */
    static AndroidHost current;
    /** Intents the app bound with: Robolectric records a bind as a start as well. */
    static final Set<Intent> BOUND = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());

    /** Android creates a service that an activity binds: the app's bound services are made bindable. */
    public AndroidHost() {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        service(XmppConnectionService.class);
        service(VoipService.class);
        service(BackToCallService.class);
        current = this;
        // Unbinding does not call onServiceDisconnected on Android (only a crashed service does).
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Android's MediaStore as the app's tones use it (before scoped storage): a row per file, by
     * its path. A delete matching no row returns 0 (Robolectric's fake refuses both).
     */
    public static class MediaStoreProvider extends ContentProvider {
        private final Map<String, ContentValues> rows = new LinkedHashMap<>();
        private int id;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.put(values.getAsString(MediaStore.MediaColumns.DATA), values);
            return ContentUris.withAppendedId(uri, ++id);
        }

        /** The tones delete by path: {@code _data=?}. */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return rows.remove(args[0]) != null ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The one instance of a service, created (and made bindable) the first time it is needed. */
    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            Intent intent = new Intent(app, cls);
            controller = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, controller);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    controller.get().onBind(intent));
        }
        return (S) controller.get();
    }

    /** The app's process ends and starts again: its services are destroyed and made anew. */
    @SuppressWarnings("unchecked")
    public void restartServices() {
        List<Class<?>> classes = new ArrayList<>(services.keySet());
        for (ServiceController<? extends Service> controller : services.values()) {
            controller.destroy();
        }
        services.clear();
        for (Class<?> cls : classes) {
            service((Class<? extends Service>) cls);
        }
    }

    /**
     * Telecom's part in the call placed ({@code placeCall}) or announced ({@code addNewIncomingCall})
     * last on a phone account: it binds the account's ConnectionService (once) and asks it for the
     * call's connection with the request it builds. The test then answers or ends the connection as
     * the system's call screen would.
     */
    public Connection telecomConnection(Class<? extends ConnectionService> cls, boolean incoming) {
        if (telecomBound == null) {
            telecomBound = Robolectric.buildService(cls).create().get();
        }
        ShadowTelecomManager telecom = shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE));
        Connection connection;
        if (incoming) {
            ShadowTelecomManager.IncomingCallRecord call = telecom.getLastIncomingCall();
            Uri address = call.extras.getParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS);
            connection = telecomBound.onCreateIncomingConnection(null, new ConnectionRequest(call.phoneAccount, address, call.extras));
        } else {
            ShadowTelecomManager.OutgoingCallRecord call = telecom.getLastOutgoingCall();
            PhoneAccountHandle account = call.extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE);
            connection = telecomBound.onCreateOutgoingConnection(null, new ConnectionRequest(account, call.address,
                    call.extras.getBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS)));
        }
        idle(100);
        return connection;
    }

    /** The device joins a Wi-Fi network whose gateway (and DNS) is this machine, 127.0.0.1. */
    public void joinWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = dhcp.dns1 = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    /** Runs the services the app started since the last call, as Android would. */
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (BOUND.remove(intent)) {
                continue;
            }
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(cls);
                services.get(cls).withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user answers the permission prompt of an activity: every permission it asked for is granted. */
    public void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Shows the activity the app started last (its intent), through create, start and resume. */
    public <A extends Activity> A showNext(Class<A> cls) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null || !cls.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to be started, got " + next);
        }
        // The activity under it pauses while it shows, and resumes when it is closed.
        if (!shown.isEmpty()) {
            shown.get(shown.size() - 1).pause();
        }
        ActivityController<A> controller = Robolectric.buildActivity(cls, next).setup();
        shown.add(controller);
        runStartedServices();
        idle(100);
        return controller.get();
    }

    /** Runs the main looper for the given time, and the services started meanwhile. */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        runStartedServices();
        // An activity that finished goes away as Android closes it.
        for (Iterator<ActivityController<?>> it = shown.iterator(); it.hasNext(); ) {
            ActivityController<?> controller = it.next();
            if (controller.get().isFinishing()) {
                it.remove();
                controller.pause().stop().destroy();
                if (!it.hasNext() && !shown.isEmpty()) {
                    shown.get(shown.size() - 1).resume();
                }
            }
        }
    }

    /** Runs the main looper until the condition holds: the servers answer on their own threads. */
    public void await(String what, long timeoutMillis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
                idle(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
