package com.fenlerix.dikdik;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlerix.dikdik.activity.MainRootActivity;
import com.fenlerix.dikdik.activity.SendToNumberActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ApiServer;

/**
 * A run of the app as Android starts it, against the API stand-in loaded with a test's data. The
 * app's AsyncTasks run on a paused executor that settle() drains with the main looper.
 */
public class AppRun {
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "secret-1";
    public static final String ZONE = "Australia/Perth";
    private static final AtomicInteger RUNS = new AtomicInteger();

    private final ApiServer server;
    private final PausedExecutorService executor = new PausedExecutorService();

    public AppRun(JsonObject... accounts) throws IOException {
        this(write(accounts));
    }

    public AppRun(Path dataFile) throws IOException {
        server = ApiServer.start(Integer.getInteger("dikdik.api.port"), dataFile);
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    private static Path write(JsonObject... accounts) throws IOException {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject account : accounts) {
            list.add(account);
        }
        data.add("accounts", list);
        Path file = Paths.get("target", "test-data", "run-" + RUNS.incrementAndGet() + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public void close() {
        executor.shutdown();
        server.stop();
    }

    /** Takes the API away, so that the app's requests fail to connect. */
    public void stopServer() {
        server.stop();
    }

    /** Runs the app's background tasks and the main looper until neither has work left. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(getMainLooper()).idle();
            if (executor.runAll() == 0) {
                return;
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /** Starts the app from its launcher intent. */
    public MainRootActivity start() {
        return start(null);
    }

    public MainRootActivity start(Intent intent) {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = intent != null ? intent : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainRootActivity activity = Robolectric.buildActivity(MainRootActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Starts the app and logs in through the login screen with the given password. */
    public MainRootActivity startAndLogin(String password) {
        MainRootActivity activity = start();
        login(activity, EMAIL, password);
        return activity;
    }

    public void login(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        settle();
    }

    /** Taps a drawer item of MainRootActivity. */
    public void openDrawerItem(MainRootActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        settle();
    }

    /** Opens the send screen from MainRootActivity's floating button. */
    public SendToNumberActivity openSend(MainRootActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        SendToNumberActivity send = Robolectric.buildActivity(SendToNumberActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        return send;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The fragment MainRootActivity shows. */
    public static Fragment screen(MainRootActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_root);
    }

    /** The test account: a PRE account in Perth with a balance of 10. */
    public static JsonObject account() {
        JsonObject account = new JsonObject();
        account.addProperty("email", EMAIL);
        account.addProperty("password", PASSWORD);
        account.addProperty("key", "key-ann");
        account.addProperty("secret", "secret-of-ann");
        account.addProperty("name", "Ann Example");
        account.addProperty("balance", 10.0);
        account.addProperty("timezone", ZONE);
        account.addProperty("countryCode", "AU");
        account.addProperty("currency", "AUD");
        account.addProperty("paymentType", "PRE");
        account.addProperty("urlWhiteListed", false);
        return account;
    }

    /** Adds a message to the account's "outgoing" or "incoming" list, at a time of its zone. */
    public static void message(JsonObject account, String list, LocalDateTime when, String destination, String text, String status) {
        JsonObject message = new JsonObject();
        message.addProperty("dateTime", when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        message.addProperty("destination", destination);
        message.addProperty("message", text);
        if (status != null) {
            message.addProperty("status", status);
        }
        if (!account.has(list)) {
            account.add(list, new JsonArray());
        }
        account.getAsJsonArray(list).add(message);
    }

    /** The time in the test account's zone, minutes ago. */
    public static LocalDateTime minutesAgo(long minutes) {
        return LocalDateTime.now(ZoneId.of(ZONE)).minusMinutes(minutes);
    }
}
