/*
 * Runs the app's cloud jobs under Robolectric against a CloudServer started in this process:
 * sign-on, the log-enable switch, log zips uploaded to an S3-style endpoint, and feedback.
 * CloudApp writes the server's URLs and credentials into shared preferences before
 * PTAApp.onCreate, so the startup jobs use them; OfflineApp also stores an earlier token and log
 * switch and points base_url at a port nothing listens on. The static cloud field is shared by
 * every test of the class and stopped once after them all. Each test waits through await, which
 * pumps the main looper.
 */
package com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.ixdario.philipstvapp2.LogSys.TpvLog;
import com.ixdario.philipstvapp2.LogSys.model.LogBean;
import com.ixdario.philipstvapp2.PTAApp;
import com.ixdario.philipstvapp2.TVEngine.Engine.ServerApi.base.BaseServerApi;
import com.ixdario.philipstvapp2.TVEngine.Utils.AppUtils;
import com.ixdario.philipstvapp2.UIUtils.SharedPreferencesUtils;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import cloud.CloudServer;

/** The cloud jobs (sign-on and diagnostic logs, the calls feedback rests on) against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudJobsTest.CloudApp.class)
public class CloudJobsTest {
    /**
     * Created by the first CloudApp.onCreate and reused by later tests of the class, so issued
     * tokens, feedbacks and stored objects build up across tests.
     */
    static CloudServer cloud;
    /**
     * The port OfflineApp picked; the offline test later starts a CloudServer on it, so the
     * base_url the app stored then reaches a live server.
     */
    static int offlinePort;

    /** The app started with its cloud settings pointing at the stand-in. */
    public static class CloudApp extends PTAApp {
        @Override
        public void onCreate() {
            try {
                if (cloud == null) cloud = new CloudServer(0).start();
                // A device has an ANDROID_ID; the Robolectric host has none until one is set.
                Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
                // Read through baseUrl() so OfflineApp can put its unreachable address here, while
                // the log and S3 settings below still point at the live server.
                SharedPreferencesUtils.setObjectParam(this, "base_url", baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            SharedPreferencesUtils.setObjectParam(this, "log_base_url", cloud.baseUrl());
            SharedPreferencesUtils.setObjectParam(this, "s3_endpoint", cloud.s3Endpoint());
            SharedPreferencesUtils.setObjectParam(this, "s3_credentials", cloud.credentials());
            // super.onCreate runs last so the app starts its jobs with these preferences already
            // written.
            super.onCreate();
        }

        String baseUrl() throws IOException {
            return cloud.baseUrl();
        }
    }

    /** Started while the cloud is down, with what an earlier run stored: a token and a log switch read < 24 h ago. */
    public static class OfflineApp extends CloudApp {
        @Override
        public void onCreate() {
            String version;
            try {
                // The stored switch lists this build's version name, so the app treats logging as
                // enabled for it.
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SharedPreferencesUtils.setObjectParam(this, "token", "earlier-token");
            // A read time of now keeps the stored switch under 24 h old, so the app may use it
            // without asking the cloud.
            SharedPreferencesUtils.setObjectParam(this, "callLogEnableApiLastTime", System.currentTimeMillis());
            SharedPreferencesUtils.setObjectParam(this, "recordLogEnableDataLast",
                    "{\"isEnabledLogging\":true,\"appVersionNumbersEnableLogging\":[\"" + version + "\"]}");
            super.onCreate();
        }

        @Override
        String baseUrl() throws IOException {
            // Binding port 0 and closing the socket at once gives a port that is free now; nothing
            // listens there while the app starts, so its calls fail until the test starts a server
            // on it.
            try (ServerSocket free = new ServerSocket(0)) {
                offlinePort = free.getLocalPort();
            }
            return "http://127.0.0.1:" + offlinePort + "/";
        }
    }

    @AfterClass
    public static void stopCloud() {
        // Null when no test in the class ran CloudApp.onCreate.
        if (cloud != null) cloud.stop();
    }

    /**
     * Runs queued main-looper tasks and sleeps 50 ms per pass, for up to 300 passes (about 15 s),
     * then asserts the condition with the given message.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static String token() {
        return SignonApi.Companion.getToken();
    }

    @Test
    public void signOnTokenReachesLaterCallsAndAWrittenLogIsUploaded() throws Exception {
        // Turns the cloud's log switch on for this build's version so the app's log jobs upload.
        cloud.setLogging(true, AppUtils.getAppVersion());
        // Sign-on runs at startup; an empty token means it has not finished.
        await("signed on", () -> !token().isEmpty());
        assertTrue(cloud.issuedTokens().contains(token()));
        // The log switch answers only a call that carries the issued token.
        await("log switch read", () -> SharedPreferencesUtils.getObjectParam(PTAApp.context, "recordLogEnableDataLast", String.class) != null);
        // The first screen brings the app to the foreground: the switch (read < 24 h ago) is replayed here.
        Robolectric.buildActivity(Activity.class).setup();

        // About 10 MB of text: 16-character blocks are appended until the length reaches
        // 10*1024*1024, which takes 655,360 appends.
        StringBuilder big = new StringBuilder();
        while (big.length() < 10 * 1024 * 1024) big.append("0123456789abcdef");
        TpvLog.getInstance().writeLog(new LogBean("http://127.0.0.1:1925/6/system", big.toString(), 200, "first-entry"));
        // 10 MB stored: the next write zips the log folder and uploads it first.
        TpvLog.getInstance().writeLog(new LogBean("http://127.0.0.1:1925/6/system", null, 200, "second-entry"));

        // The key must hold the ANDROID_ID set in CloudApp, and the zip must contain the first
        // entry's message, so the big entry was written before the folder was zipped.
        await("zip with the log uploaded", () -> cloud.objects().entrySet().stream().anyMatch(e ->
                e.getKey().startsWith("stvappandroidlog/0123456789abcdef/log_") && e.getKey().endsWith(".zip")
                        && unzip(e.getValue()).contains("\"message\":\"first-entry\"")));
    }

    @Test
    public void aSecondLogZipOnTheSameDayKeepsTheFirstUpload() throws Exception {
        cloud.setLogging(true, AppUtils.getAppVersion());
        await("signed on", () -> !token().isEmpty());
        await("log switch read", () -> SharedPreferencesUtils.getObjectParam(PTAApp.context, "recordLogEnableDataLast", String.class) != null);
        Robolectric.buildActivity(Activity.class).setup();

        StringBuilder big = new StringBuilder();
        while (big.length() < 10 * 1024 * 1024) big.append("0123456789abcdef");
        // The threshold is reached twice, so two zips are made and uploaded on the same day.
        TpvLog.getInstance().writeLog(new LogBean("http://127.0.0.1:1925/6/system", big.toString(), 200, "morning-entry"));
        // Traced: this write finds the morning entry over the threshold, so it zips and uploads it
        // first; the next write then finds the evening entry over it and uploads a second zip.
        TpvLog.getInstance().writeLog(new LogBean("http://127.0.0.1:1925/6/system", big.toString(), 200, "evening-entry"));
        TpvLog.getInstance().writeLog(new LogBean("http://127.0.0.1:1925/6/system", null, 200, "night-entry"));

        // Both messages must be found among the stored objects at once; had the second upload
        // replaced the first under the same key, morning-entry would be gone.
        await("both zips kept in the bucket", () -> cloud.objects().values().stream().anyMatch(zip -> unzip(zip).contains("\"message\":\"morning-entry\""))
                && cloud.objects().values().stream().anyMatch(zip -> unzip(zip).contains("\"message\":\"evening-entry\"")));
    }

    @Test
    public void feedbackWithATokenTheCloudDidNotIssueFails() throws Exception {
        await("signed on", () -> !token().isEmpty());
        // Replaces the stored token with one the cloud never issued, so the next call carries it.
        SignonApi.Companion.saveToken("not-issued");
        // Counted here because the shared server may already hold feedbacks from earlier tests.
        int before = cloud.feedbacks().size();
        // 0 means no answer yet; success stores 200 and fail stores its code, so the wait ends on
        // either outcome.
        AtomicInteger answer = new AtomicInteger();
        ServerApi.getInstant().saveFeedback(true, false, false, "remote lags", "TPVTV", new BaseServerApi.ApiCallback<Object>() {
            @Override
            public void success(Object body) {
                answer.set(200);
            }

            @Override
            public void fail(int code, String msg) {
                answer.set(code);
            }
        });
        await("answered", () -> answer.get() != 0);
        // 401 with an unchanged count shows the call was refused and no feedback was stored.
        assertEquals(401, answer.get());
        assertEquals(before, cloud.feedbacks().size());
    }

    @Test
    @Config(application = OfflineApp.class)
    public void withTheCloudDownTheAppStartsWorksOnAndSignsOnWhenItReturns() throws Exception {
        // Coming to the foreground before any sign-on replays the stored switch.
        Robolectric.buildActivity(Activity.class).setup();
        // Twenty passes of about 50 ms let the startup jobs run and fail against the closed port;
        // there is nothing to wait for here.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The failed sign-on leaves the token OfflineApp stored in place.
        assertEquals("earlier-token", token());

        // Started on the same port base_url names, so the app's next retry reaches it.
        CloudServer returned = new CloudServer(offlinePort).start();
        try {
            // Sign-on is retried every second.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The token must be one this new server issued, not the earlier one.
            await("signed on after the cloud returned", () -> returned.issuedTokens().contains(token()));
        } finally {
            returned.stop();
        }
    }

    /**
     * Joins the text of every entry; bytes that are not a readable zip give "", so the await
     * predicates see no match instead of throwing.
     */
    private static String unzip(byte[] zip) {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            while (in.getNextEntry() != null) text.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }
}
