package com.ixdario.upnp;

import android.app.Application;

import com.ixdario.upnp.service.UPnPCPMSBinder;
import com.ixdario.upnp.service.UPnPCPMSWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's example of a caller of the library, run against the native stand-in:
 * {@code mvn -q test -Dtest=UpnpExample}. It binds UPnPCPMSWrapper, starts the stack, discovers, browses a
 * server and plays an item on a renderer, printing what it gets. (Not part of the normal test run.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpnpExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UpnpStack.prepare(app);   // what Android gives the app: Wi-Fi address, storage, the service binding

        // 1. bind the wrapper with the client's callbacks
        final UpnpStack.Recorder client = new UpnpStack.Recorder();
        UPnPCPMSWrapper wrapper = new UPnPCPMSWrapper(client, client);
        wrapper.bind(app);
        UpnpStack.await(wrapper::isBinded, 5000);
        final UPnPCPMSBinder stack = wrapper.getControlPoint();

        // 2. start the stack: control point up, no file sharing
        stack.initializeStack("Example phone", UPnPCPMSBinder.FileSharingState.OFF, true, "example");
        UpnpStack.await(() -> stack.getShutDownStatus() == UPnPCPMSBinder.ControlpointStatus.STARTED, 5000);

        // 3. discover
        stack.searchAllDevices();
        UpnpStack.await(() -> client.listingOver, 5000);
        UpnpStack.await(() -> false, 1000);   // renderers come once the library has their protocol info
        System.out.println("Renderers:");
        for (UPnPDeviceInfo d : client.renderers.values()) {
            System.out.println("  " + d.getFriendlyName() + "  " + d.getUdn() + "  " + d.getIpaddress());
        }
        System.out.println("Media servers:");
        for (UPnPDeviceInfo d : client.servers.values()) {
            System.out.println("  " + d.getFriendlyName() + "  " + d.getUdn() + "  " + d.getIpaddress());
        }
        System.out.println("Other devices:");
        for (UPnPDeviceInfo d : client.devices.values()) {
            System.out.println("  " + d.getFriendlyName() + "  " + d.getUdn());
        }

        // 4. browse the first server: its root, then the first folder
        String server = client.servers.keySet().iterator().next();
        UPnPAVObject[] root = stack.browse(server, "0", 0, "*", 0, 0, "");
        UPnPAVObject folder = root[0];
        UPnPAVObject[] items = stack.browse(server, folder.getStringValue(7), 0, "*", 0, 0, "");
        System.out.println("Browse " + client.servers.get(server).getFriendlyName() + " / " + folder.getTitle() + ":");
        for (UPnPAVObject item : items) {
            System.out.println("  " + item.getTitle() + "  (" + item.getResourceValueLong(45, 0) + " s)  "
                    + item.getResourceValue(35, 0));
        }

        // 5. play the first item on a renderer that takes its MIME type
        String renderer = null;
        for (UPnPDeviceInfo d : client.renderers.values()) {
            if (renderer == null && d.getProtocolInfo().contains(":" + items[0].getStringValue(11) + ":")) {
                renderer = d.getUdn();
            }
        }
        int set = stack.setUrl(renderer, items[0]);
        int play = stack.play(renderer);
        String[] transport = stack.getTransportInfo(renderer, 0);
        String[] media = stack.getMediaInfo(renderer);
        System.out.println("Play \"" + items[0].getTitle() + "\" on " + client.renderers.get(renderer).getFriendlyName()
                + ": setUrl " + set + ", play " + play);
        System.out.println("  state " + transport[0] + ", URI " + media[1] + ", duration "
                + stack.getDuration(renderer) + " s, volume " + stack.getVolume(renderer, true) + " of 60");

        stack.shutdown();
        wrapper.unbind(app);
    }
}
