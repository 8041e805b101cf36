package com.ixdario.philipstvapp2.UI;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdario.philipstvapp2.Presenter.PTASdk;
import com.ixdario.philipstvapp2.R;
import com.ixdario.philipstvapp2.TVEngine.TVModel.TVDevice.PTADeviceModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import tv.TvStandIn;

/**
 * Plays the part of Android for the app's screens under Robolectric: the phone on the stand-ins' Wi-Fi
 * (a /24 of 127.0.0.0/8, the stand-in TV on the same network), the activity stack (every startActivity opens
 * the next screen, finish() closes one and uncovers the one below), the main looper run in step with the clock
 * while the engine's threads talk to the stand-ins, and the user's answer to permission prompts.
 */
public final class Screens {
    /** The Wi-Fi the phone is on: the stand-in TV's (stubs/servers/tv/tv-data.json). */
    public static final String SSID = "StandInWifi";
    /** A /24 of its own per test JVM (127.0.NET.0/24), so parallel runs don't find each other's stand-in TVs. */
    public static final int NET = 100 + (int) (ProcessHandle.current().pid() % 150);
    /** Where the tests' stand-in TV runs; the phone is at 127.0.NET.2. */
    public static final String TV_IP = "127.0." + NET + ".1";

    private static final long STEP_MS = 50;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The app's started services, one instance each as Android keeps them, created on the first start. */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;
    private ShadowActivity.PermissionsRequest answered;
    private Dialog lastDialog;
    /** The user's answer to a permission prompt: true allows, false denies, null leaves it open. */
    public Boolean allowPermissions = true;
    /** What the app asked Android to open outside itself (settings, store, browser, prompts), oldest first. */
    public final List<Intent> outside = new ArrayList<>();
    /** Every screen opened, oldest first, the closed ones too. */
    public final List<Activity> opened = new ArrayList<>();
    /** Told of each screen and dialog as it comes up (the start prints them). */
    public Listener listener;

    public interface Listener {
        void onScreen(Activity activity);

        void onDialog(Dialog dialog);

        void onOutside(Intent intent);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The stand-in TV's data file. */
    public static final Path TV_DATA = Paths.get("stubs/servers/tv/tv-data.json");

    /** Starts the stand-in TV at TV_IP; its Wake-on-LAN port listens there too, so the app wakes it there. */
    public static TvStandIn startTv(Path data) throws IOException {
        System.setProperty("pta.wol.address", TV_IP);
        return TvStandIn.start(data, TV_IP, TvStandIn.HTTP_PORT, Integer.getInteger("pta.wol.port", 9),
                TvStandIn.VOICE_PORT, false);
    }

    /** A test's usual start: the stand-in TV at TV_IP, the phone on its Wi-Fi with location allowed, no TV known. */
    public static TvStandIn phoneWithTv(Path data) throws IOException {
        TvStandIn tv = startTv(data);
        phoneOnWifi();
        grantLocation();
        forgetTvs();
        return tv;
    }

    public static String text(int id) {
        return app().getString(id);
    }

    /** The phone joins the stand-ins' Wi-Fi at 127.0.NET.2. */
    public static void phoneOnWifi() {
        phoneOnWifi("127.0." + NET + ".2");
    }

    /** The phone (with its device id) joins the stand-ins' Wi-Fi at phoneIp (/24), with location on. */
    public static void phoneOnWifi(String phoneIp) {
        Context app = app();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a17d0c0ffee0001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + SSID + "\"");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] ip = phoneIp.split("\\.");
        for (int i = 3; i >= 0; i--) {
            dhcp.ipAddress = (dhcp.ipAddress << 8) | Integer.parseInt(ip[i]);   // DhcpInfo's byte order
        }
        dhcp.netmask = 0x00ffffff;                                             // 255.255.255.0
        shadowOf(wm).setDhcpInfo(dhcp);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The phone leaves Wi-Fi (no network at all), telling the app as Android does. */
    public static void phoneOffWifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Forgets every TV the app knows, the way the TV list's remove does. */
    public static void forgetTvs() {
        List<PTADeviceModel> known = PTASdk.getInstance().getCurrentDevices();
        if (known != null) {
            for (PTADeviceModel tv : new ArrayList<>(known)) {
                PTASdk.getInstance().deleteDevice(tv.getTvCommonAttribute().getSerialNumber());
            }
        }
    }

    /** Opens a screen on top of the stack, as startActivity does. */
    public Activity start(Intent intent) {
        Class<? extends Activity> cls = activityClass(intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && top() != null && top().getClass() == cls) {
            stack.get(stack.size() - 1).newIntent(intent);
            return top();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == cls) {
                    while (stack.size() > i) {
                        ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
                        gone.pause().stop().destroy();
                    }
                    break;
                }
            }
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        stack.add(controller);
        opened.add(controller.get());
        controller.setup();
        if (below != null && !below.get().isFinishing()) {
            below.saveInstanceState(new android.os.Bundle()).stop();
        }
        if (listener != null) {
            listener.onScreen(controller.get());
        }
        return controller.get();
    }

    public Activity start(Class<? extends Activity> cls) {
        return start(new Intent(app(), cls));
    }

    /** Closes every screen, front first, as Android does when the app's task goes. */
    public void close() {
        while (!stack.isEmpty()) {
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            if (!c.get().isFinishing()) {
                c.get().finish();
            }
            c.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The live screens, the one in front last. */
    public List<Activity> activities() {
        List<Activity> out = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            out.add(c.get());
        }
        return out;
    }

    /** The screen in front, or null when the app has none left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for millis of clock time. */
    public void run(long millis) {
        until(() -> false, millis);
    }

    /** Runs the app until condition holds (true) or millis pass (false). */
    public boolean until(BooleanSupplier condition, long millis) {
        for (long t = 0; t <= millis; t += STEP_MS) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    /** Runs the app until a screen of cls is in front; returns it, or fails. */
    public <T extends Activity> T waitFor(Class<T> cls, long millis) {
        if (!until(() -> cls.isInstance(top()), millis)) {
            throw new AssertionError("expected " + cls.getSimpleName() + " in front, got " + name(top()));
        }
        return cls.cast(top());
    }

    /** Taps the view with id in the screen in front (or in its latest dialog when the screen hasn't it). */
    public void tap(int id) {
        View v = top().findViewById(id);
        if (v == null && dialog() != null) {
            v = dialog().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + app().getResources().getResourceEntryName(id) + " on " + name(top()));
        }
        if (!v.isEnabled()) {
            throw new AssertionError(app().getResources().getResourceEntryName(id) + " is disabled");
        }
        v.performClick();
        step();
    }

    /** Taps the entry titled title in the drop-down menu shown last. */
    public void tapMenu(String title) {
        PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
        ListView list = menu.getContentView().findViewById(R.id.popup_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, i);
                step();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** Runs the clock on by millis at once (for long timers), then lets Android catch up. */
    public void skip(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        step();
    }

    /** Types text into the field with id, as the keyboard does. */
    public void type(int id, String text) {
        EditText field = top().findViewById(id);
        if (field == null && dialog() != null) {
            field = dialog().findViewById(id);
        }
        field.requestFocus();
        field.setText("");
        field.append(text);
        step();
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The texts of the dialog that shows (none when no dialog shows). */
    public static List<String> dialogTexts() {
        Dialog d = dialog();
        return d == null ? new ArrayList<>() : texts(d.getWindow().getDecorView());
    }

    /** The texts the user sees on view and below it. */
    public static List<String> texts(View view) {
        Set<String> out = new LinkedHashSet<>();
        collect(view, out);
        return new ArrayList<>(out);
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, Set<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0 && v instanceof EditText && ((EditText) v).getHint() != null) {
                text = "[" + ((EditText) v).getHint() + "]";
            }
            if (text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** What Android does between two looper turns: open started screens, close finished ones, prompts. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                changed = true;
                if (activityClass(next) != null) {
                    start(next);
                } else {
                    outside.add(next);
                    if (listener != null) {
                        listener.onOutside(next);
                    }
                }
            }
            for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
                startService(next);
            }
            boolean uncovered = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    changed = true;
                    if (i == stack.size() - 1) {
                        c.pause();
                        uncovered = true;
                    }
                    stack.remove(i);
                    c.stop().destroy();
                }
            }
            if (uncovered && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
                if (listener != null) {
                    listener.onScreen(top());
                }
            }
        }
        Activity top = top();
        if (top != null && allowPermissions != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = allowPermissions ? PackageManager.PERMISSION_GRANTED
                            : PackageManager.PERMISSION_DENIED;
                }
                if (allowPermissions) {
                    shadowOf(app()).grantPermissions(request.requestedPermissions);
                }
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        Dialog d = dialog();
        if (d != null && d != lastDialog) {
            lastDialog = d;
            if (listener != null) {
                listener.onDialog(d);
            }
        }
    }

    /**
     * Runs a started service of the app as Android does: created once, then onStartCommand per start. Robolectric
     * lists the app's binds here too; it runs those itself (robolectric.bindRealServices): they come without
     * extras, the app's commands (RemoteControlService) with them.
     */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getExtras() == null) {
            return;
        }
        Class<?> cls;
        try {
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException | NullPointerException e) {
            outside.add(intent);
            return;
        }
        ServiceController<? extends Service> service = services.get(cls);
        if (service == null) {
            service = Robolectric.buildService((Class<? extends Service>) cls, intent).create();
            services.put(cls, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return Activity.class.isAssignableFrom(cls) ? (Class<? extends Activity>) cls : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static String name(Activity activity) {
        return activity == null ? "no screen" : activity.getClass().getSimpleName();
    }
}
