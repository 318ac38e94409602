// Stand-in for the parts that Android, Firebase and the Play services play for the app on a phone,
// done here under Robolectric: it starts the stand-ins (StandIns), points the app's local-server
// setting at this machine, hands the app its FCM token as Firebase would, binds paho's MqttService
// as Android would, and runs the main looper while replies arrive from the network. For the start
// it also does what the phone does on its own: the network going off (the app's connections to the
// server and the broker then fail) and on, an SMS the SMS Retriever hands over, a push message from
// Firebase and a user allowing a permission.
package standin;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;

import android.net.Uri;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;
import com.syrorel.mconproject.MyFirebaseMessagingService;
import com.syrorel.mconproject.R;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    public static final String FCM_TOKEN = "fcm-token-of-this-phone";

    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();
    private static final ProxySelector NETWORK = ProxySelector.getDefault();
    /** With the network off, every connection goes to a proxy that is not there and fails, as with no network. */
    private static final ProxySelector NO_NETWORK = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    private AppHost() {
    }

    /** Starts the stand-ins with a fresh state and sets the app up as its host would. */
    public static Application prepare() {
        // the activities of an earlier run leave the screen, so their timers stop
        for (ActivityController<? extends Activity> controller : OPENED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        OPENED.clear();
        StandIns.start();
        StandIns.reset();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LoginFile", Context.MODE_PRIVATE).edit()
                .putString("isLocalServer", "localServer")
                .putString("localServerHost", "127.0.0.1").apply();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(FCM_TOKEN);
        IBinder binder = Robolectric.buildService(MqttService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), binder);
        // the phone's media player knows the app's welcome sound, and its ring volume is up as a phone's is
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.com)), new ShadowMediaPlayer.MediaInfo(300, 0));
        return app;
    }

    /** Opens the launcher activity that the manifest names, as Android does when the app is started. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Creates, starts and resumes the activity that an intent names, as Android does. An intent for
     * another app is printed as what the phone hands to that app, and null is returned.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            StringBuilder handed = new StringBuilder("---- to another app: " + intent.getAction() + " " + intent.getData());
            if (intent.getPackage() != null) handed.append(" (").append(intent.getPackage()).append(")");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) handed.append(" ").append(key).append("=").append(extras.get(key));
            }
            System.out.println(handed);
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            OPENED.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller through which the host moves an activity it opened through its lifecycle. */
    static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : OPENED) {
            if (controller.get() == activity) return controller;
        }
        throw new IllegalArgumentException("Not opened by the host: " + activity);
    }

    /** Waits for the activity to start another one and opens it; null if it started none in time. */
    public static Activity next(Activity from, long timeoutMillis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        return started[0] == null ? null : open(started[0]);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Runs the main looper for a while, for replies nobody waits on. */
    public static void idleFor(long millis) {
        idleUntil(() -> false, millis);
    }

    /**
     * The phone's network goes off or on again: the connectivity service reports it and broadcasts the change. While it
     * is off, new connections (the app's HTTP requests and MQTT connects; the units connected at the start) fail, and
     * the broker loses the app's connection, as the phone's socket closes.
     */
    public static void network(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ProxySelector.setDefault(on ? NETWORK : NO_NETWORK);
        if (!on) StandIns.dropPhoneClients();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Hands an SMS to the app as the Play services SMS Retriever does: in the broadcast that SmsReceiver takes. */
    public static void retrieveSms(String message) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
    }

    /** Delivers a push message from the server as Firebase does: a notification message, to MyFirebaseMessagingService. */
    public static void push(String title, String body) {
        Bundle message = new Bundle();
        message.putString("from", "app-server");
        message.putString("google.message_id", "0:" + System.currentTimeMillis());
        message.putString("gcm.n.e", "1");
        message.putString("gcm.notification.title", title);
        message.putString("gcm.notification.body", body);
        ServiceController<MyFirebaseMessagingService> service = Robolectric.buildService(MyFirebaseMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(message));
        service.destroy();
    }

    /** Answers the activity's permission request as a user tapping Allow. */
    public static void allow(Activity activity, ShadowActivity.PermissionsRequest asked) {
        shadowOf(activity).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
    }

    /**
     * Pulls the layout down to refresh it: the spinner shows and the layout calls its listener, as
     * the gesture does. False if the layout has no listener.
     */
    public static boolean pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            layout.setRefreshing(true);
            if (listener.get(layout) == null) return false;
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
            return true;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Taps a day of the month a calendar shows, at the middle of the day's cell, as a finger does.
     * False if the calendar does not show the day.
     */
    public static boolean tapDay(CalendarView calendar, LocalDate day) {
        calendar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 1080, 1080);
        Rect cell = new Rect();
        if (!calendar.getBoundsForDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), cell)) return false;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cell.exactCenterX(), cell.exactCenterY(), 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, cell.exactCenterX(), cell.exactCenterY(), 0));
        return true;
    }
}
