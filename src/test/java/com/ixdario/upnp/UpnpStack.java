package com.ixdario.upnp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.ixdario.upnp.service.IUPnPControlPointCallbacks;
import com.ixdario.upnp.service.IUPnPMediaServerCallbacks;
import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSServcie;
import com.ixdario.upnp.service.UPnPCPMSWrapper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the library under Robolectric against the native stand-in (libIxdaRioDLNAStack from stubs/native) the
 * way an app would: bind UPnPCPMSWrapper, then initializeStack. It also does what the Android system does for
 * the app: the phone's Wi-Fi address (127.0.0.1), free internal storage, and handing the service's binder to
 * bindService.
 */
public final class UpnpStack {
    /** The devices of stubs/native/IxdaRioDLNAStack/devices.txt. */
    public static final String TV = "uuid:5e1f0a00-0000-4000-8000-000000000001";
    public static final String TV_MEDIA = "uuid:5e1f0a00-0000-4000-8000-000000000002";
    public static final String NAS = "uuid:5e1f0a00-0000-4000-8000-000000000003";
    public static final String SPEAKER = "uuid:5e1f0a00-0000-4000-8000-000000000004";
    /** UPnPCPMSBinder's UDN_PREFIX plus the id given to initializeStack. */
    public static final String PHONE_ID = "phone-1";
    public static final String PHONE = "uuid:5AFEF00D-BABE-DADA-FA5A-" + PHONE_ID;

    private UpnpStack() {
    }

    /** What a client hears from the library. */
    public static class Recorder implements IUPnPControlPointCallbacks, IUPnPMediaServerCallbacks {
        public final Map<String, UPnPDeviceInfo> renderers = new LinkedHashMap<>();
        public final Map<String, UPnPDeviceInfo> servers = new LinkedHashMap<>();
        public final Map<String, UPnPDeviceInfo> devices = new LinkedHashMap<>();
        public final List<UPnPEventInfo> avtEvents = new ArrayList<>();
        public final List<UPnPEventInfo> rcsEvents = new ArrayList<>();
        public final List<String> scansStarted = new ArrayList<>();
        public final List<String> scansCompleted = new ArrayList<>();
        public boolean enabled;
        public boolean listingOver;

        @Override public void serviceEnabled() { enabled = true; }
        @Override public void serviceDisabled() { enabled = false; }
        @Override public void mediaServerDeviceArriving(UPnPDeviceInfo info) { servers.put(info.getUdn(), info); }
        @Override public void mediaServerDeviceLeaving(UPnPDeviceInfo info) { servers.remove(info.getUdn()); }
        @Override public void mediaRendererDeviceArriving(UPnPDeviceInfo info) { renderers.put(info.getUdn(), info); }
        @Override public void mediaRendererDeviceLeaving(UPnPDeviceInfo info) { renderers.remove(info.getUdn()); }
        @Override public void deviceArriving(UPnPDeviceInfo info) { devices.put(info.getUdn(), info); }
        @Override public void deviceLeaving(UPnPDeviceInfo info) { devices.remove(info.getUdn()); }
        @Override public void avtDeviceUpdate(UPnPEventInfo info) { avtEvents.add(info); }
        @Override public void rcsDeviceUpdate(UPnPEventInfo info) { rcsEvents.add(info); }
        @Override public void cdsSystemUpdate(UPnPEventInfo info) { }
        @Override public void cdsContainerUpdate(UPnPEventInfo info) { }
        @Override public void deviceListingOver() { listingOver = true; }
        @Override public void internalSystemUpdateID(String udn, long updateId) { }
        @Override public void folderScanStarted(String udn, int folderType) { scansStarted.add(udn + "/" + folderType); }
        @Override public void internalContainerUpdateID(String udn, String containerName, long updateId) { }
        @Override public void folderScanCompleted(String udn, int folderType) { scansCompleted.add(udn + "/" + folderType); }
        @Override public void serverIllegalState() { }
    }

    /** Runs the main looper (where the library calls its clients back) until the condition holds. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    /** The phone as Android shows it to the library: Wi-Fi address 127.0.0.1, 40 MB free. */
    public static void prepare(Application app) throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 10000, 10000);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // bindService: the system creates the service and hands its binder to the connection
        UPnPCPMSServcie service = Robolectric.buildService(UPnPCPMSServcie.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UPnPCPMSServcie.class),
                service.onBind(new Intent(app, UPnPCPMSServcie.class)));
    }

    /** Binds the wrapper and returns its binder, with the client's callbacks registered. */
    public static UPnPCPMSBinder bind(Application app, Recorder recorder) throws Exception {
        prepare(app);
        UPnPCPMSWrapper wrapper = new UPnPCPMSWrapper(recorder, recorder);
        wrapper.bind(app);
        await(() -> recorder.enabled, 5000);
        return wrapper.getControlPoint();
    }

    /** Binds, starts the stack and waits until the devices of the data file are reported. */
    public static UPnPCPMSBinder start(Application app, Recorder recorder, UPnPCPMSBinder.FileSharingState sharing)
            throws Exception {
        UPnPCPMSBinder binder = bind(app, recorder);
        binder.initializeStack("Test phone", sharing, true, PHONE_ID);
        await(() -> binder.getShutDownStatus() == UPnPCPMSBinder.ControlpointStatus.STARTED, 5000);
        binder.searchAllDevices();
        await(() -> recorder.listingOver && recorder.renderers.size() == 2, 5000);
        return binder;
    }
}
