package start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdario.philipstvapp2.UI.Screens;
import com.ixdario.philipstvapp2.UI.SplashScreen;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Arrays;

import cloud.CloudServer;
import tv.TvStandIn;

/**
 * The program's start, not a test: boots the app under Robolectric as Android does (PTAApp, then the launcher
 * screen through its lifecycle, the main looper run on for start.seconds so timers fire and the next screens
 * open), with the phone on the stand-ins' Wi-Fi. The TV stand-in runs on 127.0.0.1:1925 and the cloud stand-in on
 * 127.0.0.1:8099 (each started here unless already running). Prints every screen and dialog that comes up with
 * its texts and saves a PNG of it under target/start/. A permission prompt is answered "allow".
 *
 *   mvn -q test -Dtest=PtaStart -Dstart.seconds=30 [-Dstart.consent=true]
 *
 * start.consent=true starts as a user who agreed to the terms before (the welcome page is skipped).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PtaStart {
    private final File out = new File(System.getProperty("start.out", "target/start"));
    private int shots;

    @Test
    public void start() throws IOException {
        TvStandIn tv = free(TvStandIn.HTTP_PORT)
                ? TvStandIn.start(Paths.get(System.getProperty("start.tv", "stubs/servers/tv/tv-data.json"))) : null;
        CloudServer cloud = free(8099) ? new CloudServer(8099).start() : null;
        out.mkdirs();
        try {
            String cloudUrl = "http://127.0.0.1:8099/";
            SharedPreferencesUtils.setObjectParam(Screens.app(), "base_url", cloudUrl);
            SharedPreferencesUtils.setObjectParam(Screens.app(), "log_base_url", cloudUrl);
            if (cloud != null) {
                SharedPreferencesUtils.setObjectParam(Screens.app(), "s3_endpoint", cloud.s3Endpoint());
                SharedPreferencesUtils.setObjectParam(Screens.app(), "s3_credentials", cloud.credentials());
            }
            if (Boolean.getBoolean("start.consent")) {
                SharedPreferencesUtils.setParam(Screens.app(), "AGREE_PRIVACY", true);
            }
            Screens.phoneOnWifi("127.0.0.2");
            System.out.println("[start] TV " + (tv != null ? "stand-in started" : "already running") + " at 127.0.0.1:"
                    + TvStandIn.HTTP_PORT + ", cloud " + (cloud != null ? "stand-in started" : "already running")
                    + " at " + cloudUrl + ", phone on Wi-Fi " + Screens.SSID + " (127.0.0.2)");

            Screens screens = new Screens();
            screens.listener = new Screens.Listener() {
                @Override
                public void onScreen(Activity activity) {
                    show("screen " + Screens.name(activity), activity.getWindow().getDecorView());
                }

                @Override
                public void onDialog(Dialog dialog) {
                    show("dialog on " + Screens.name(screens.top()), dialog.getWindow().getDecorView());
                }

                @Override
                public void onOutside(Intent intent) {
                    String[] asked = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    if (asked != null) {
                        System.out.println("[start] permission prompt " + Arrays.toString(asked) + ": allowed");
                    } else {
                        System.out.println("[start] outside the app: " + intent);
                    }
                }
            };
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(Screens.app(), SplashScreen.class);
            screens.start(launcher);
            screens.run(Long.getLong("start.seconds", 30) * 1000);
            System.out.println("[start] after " + Long.getLong("start.seconds", 30) + " s: "
                    + Screens.name(screens.top()) + " in front");
        } finally {
            if (tv != null) {
                tv.stop();
            }
            if (cloud != null) {
                cloud.stop();
            }
        }
    }

    private void show(String what, View view) {
        System.out.println("[start] " + what + ": " + Screens.texts(view));
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        File png = new File(out, String.format("%02d-%s.png", ++shots, what.replaceAll("\\W+", "-")));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            System.out.println("[start] no picture: " + e);
            return;
        }
        System.out.println("[start]   saved " + png);
    }

    /** True when nothing answers on 127.0.0.1:port. */
    private static boolean free(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return false;
        } catch (IOException e) {
            return true;
        }
    }
}
