package com.galmezo.petpartner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.remote.api.services.BackendAddress;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric as Android would: the backend stand-in on this machine, the
 * backend setting pointing at it, the launcher activity from the manifest, and each activity the
 * app starts after it. Used by the tests and by StartApp (the README's start command).
 */
public class AppRunner {
    public final Backend backend;
    public final Application app;
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity current;

    /** Exceptions that reached the default handler: on a device each would have killed the app. */
    public final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    public AppRunner() throws Exception {
        // Android always has a default handler (it kills the app); Crashlytics hands crashes on to
        // it, and without one calls System.exit. Here a crash is recorded and printed instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            System.err.println("CRASH in " + thread.getName());
            e.printStackTrace();
        });
        backend = Backend.start(0);
        System.setProperty(BackendAddress.PROPERTY, backend.url());
        app = RuntimeEnvironment.getApplication();
        PrinoTecDB.Companion.clearInstance(); // a new process: the last test's database was closed with its sandbox
        // A new process holds no Remote Config values yet, and the console has published none; the
        // stand-in's statics and the app's static flags would otherwise carry the last test's
        for (String field : new String[] {"instance", "published"}) {
            java.lang.reflect.Field remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField(field);
            remoteConfig.setAccessible(true);
            remoteConfig.set(null, null);
        }
        restoreDeclaredStatics(com.galmezo.petpartner.view.activities.PrinoTecActivity.class);
        bindSessionService();
        installProviders();
    }

    /** The static fields of the classes restored by {@link #restoreDeclaredStatics}, as declared: a new process's values. */
    private static final java.util.Map<java.lang.reflect.Field, Object> declaredStatics = new java.util.HashMap<>();

    /** Sets [cls]'s static fields back to the values they had when the first test met them (the declared ones). */
    private static void restoreDeclaredStatics(Class<?> cls) throws IllegalAccessException {
        for (java.lang.reflect.Field field : cls.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()) || java.lang.reflect.Modifier.isFinal(field.getModifiers())) continue;
            field.setAccessible(true);
            if (declaredStatics.containsKey(field)) field.set(null, declaredStatics.get(field));
            else declaredStatics.put(field, field.get(null));
        }
    }

    /**
     * Firebase Sessions binds its SessionLifecycleService at start-up; Robolectric answers a bind
     * with no binder, on which the client's first message throws. As a phone does, the bind gets
     * the binder of the service's own onBind.
     */
    private void bindSessionService() {
        Intent intent = new Intent(app, com.google.firebase.sessions.SessionLifecycleService.class);
        android.app.Service service = Robolectric.buildService(com.google.firebase.sessions.SessionLifecycleService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /** Creates the manifest's content providers (Firebase's init provider among them) as Android does at process start. */
    @SuppressWarnings("unchecked")
    private void installProviders() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name)).create(provider);
        }
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public Activity launch() throws ClassNotFoundException {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        current = controller.get();
        idle();
        return current;
    }

    /** The next activity the app asked to start (from an activity or the application), or null. */
    public Intent nextStarted() {
        Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** Waits (15 s by default) for the app (main looper, network and background threads) to reach a state. */
    public boolean waitFor(BooleanSupplier condition) {
        return waitFor(15000, condition);
    }

    public boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Lets [millis] pass both on the clock and on the main looper: the app's delayed posts (such as the
     * starting tab, picked 500 ms after start) run on looper time, which a loaded machine advances slowly.
     */
    public void pause(long millis) {
        long start = android.os.SystemClock.uptimeMillis();
        waitFor(millis, () -> false);
        waitFor(() -> android.os.SystemClock.uptimeMillis() - start >= millis);
    }

    /** The user leaves the app (Home): the current screen pauses, saves its state and stops; [millis] later the user comes back to it. */
    public void leaveAndComeBack(long millis) {
        for (ActivityController<? extends Activity> screen : controllers) {
            if (screen.get() != current) continue;
            screen.pause().saveInstanceState(new android.os.Bundle()).stop();
            pause(millis);
            screen.restart().resume();
            idle();
        }
    }

    /** The demo user's other device: signs in to the server and makes one call (path under the server's address); returns the answer's body. */
    public String asOtherDevice(String method, String path, String body) throws IOException {
        String token = JsonParser.parseString(http("POST", "/connect/token", "",
                "grant_type=password&username=demo%40petpartner.example&password=Demo1234%21")).getAsJsonObject().get("access_token").getAsString();
        return http(method, path, token, body);
    }

    /** The server's id of the demo user's active pet with this first name. */
    public long petId(String firstName) throws IOException {
        long user = backend.user("demo@petpartner.example").get("userId").getAsLong();
        for (JsonElement pet : JsonParser.parseString(asOtherDevice("GET", "/api/v2/users/" + user + "/animals/false", null)).getAsJsonArray()) {
            if (pet.getAsJsonObject().get("firstName").getAsString().equals(firstName)) return pet.getAsJsonObject().get("animalId").getAsLong();
        }
        throw new AssertionError("the server lists no active pet " + firstName);
    }

    private String http(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for the app to start another activity, and starts it. */
    public Activity follow() throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = nextStarted()) != null)) throw new AssertionError("no activity started after " + current);
        return start(next[0]);
    }

    /** From the welcome screen: taps Log in and returns the login screen. */
    public Activity openLogin() throws ClassNotFoundException {
        View button = current.findViewById(R.id.loginButton);
        if (!waitFor(button::isShown)) throw new AssertionError("no Log in button on " + current);
        tap(button);
        return follow();
    }

    /** From the welcome screen: taps Log in, fills in the login screen and submits it; returns the login screen. */
    public Activity logIn(String email, String password) throws ClassNotFoundException {
        Activity login = openLogin();
        ((TextView) login.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) login.findViewById(R.id.passwordEditText)).setText(password);
        tap(login.findViewById(R.id.button_login));
        return login;
    }

    /** From a fresh start: logs the seed user in, passes the push prompt of a first login and starts again into the main screen, which it returns. */
    public Activity logInToMain() throws ClassNotFoundException {
        launch();
        follow();
        logIn("demo@petpartner.example", "Demo1234!");
        follow();
        launch();
        return follow();
    }

    /** From a fresh start: logs in, opens the Pets tab and taps Biscuit's card; returns the pet's profile screen. */
    public Activity openPetProfile() throws ClassNotFoundException {
        Activity main = logInToMain();
        openTab(main, 1);
        org.junit.Assert.assertTrue(waitFor(() -> visibleText(main).contains("Biscuit")));
        tap(main.findViewById(R.id.petCardName));
        return follow();
    }

    /** Taps tab [index] of the main screen (0 You, 1 Pets, 2 Providers, 3 To-Dos, 4 Appointments). */
    public void openTab(Activity main, int index) {
        pause(2000); // the screen settles on its starting tab first
        tap(((com.google.android.material.tabs.TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(index).view);
    }

    /**
     * Waits for the You tab's feed to show [shown]. The feed is rebuilt from the database when the
     * home-content sync ends; appointments and to-dos stored after that show on the next refresh,
     * so when the first wait fails the owner pulls the feed down, as on a phone.
     */
    public boolean waitForFeed(Activity main, BooleanSupplier shown) throws Exception {
        if (waitFor(5000, shown)) return true;
        pullToRefresh(main.findViewById(R.id.swipe_to_refresh));
        return waitFor(shown);
    }

    /** What the pull-down gesture ends in: the SwipeRefreshLayout calls its refresh listener. */
    public static void pullToRefresh(androidx.swiperefreshlayout.widget.SwipeRefreshLayout layout) throws Exception {
        java.lang.reflect.Field listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Taps [view] as a user does: it must show on the screen (see {@link #checkTappable}). Returns what performClick returns. */
    public static boolean tap(View view) {
        checkTappable(view);
        boolean handled;
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent(); // a row of a list: the list takes the tap
            int position = list.getPositionForView(view);
            handled = list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            handled = view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** Presses and holds [view] as a user does; the same checks as {@link #tap}. */
    public static boolean longTap(View view) {
        checkTappable(view);
        boolean handled = view.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /**
     * Fails unless a user could tap [view]: it is shown, has a size, lies inside its window once its
     * scroll parents have scrolled to it, and shows a word or an image, itself or through a child.
     */
    public static void checkTappable(View view) {
        if (view == null) throw new AssertionError("nothing to tap");
        shadowOf(Looper.getMainLooper()).idle(); // the screen settles (pending layouts and scrolls) before a user taps
        String name = describe(view);
        if (!view.isShown()) throw new AssertionError(name + " is not shown");
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError(name + " has no size: " + view.getWidth() + "x" + view.getHeight());
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        View root = view.getRootView();
        int finger = (int) (48 * view.getResources().getDisplayMetrics().density); // a card taller than its list shows a finger's width of it
        if (!view.getGlobalVisibleRect(shown) || !shown.intersect(0, 0, root.getWidth(), root.getHeight())
                || shown.width() * 2 < Math.min(view.getWidth(), root.getWidth()) && shown.width() < finger
                || shown.height() * 2 < Math.min(view.getHeight(), root.getHeight()) && shown.height() < finger)
            throw new AssertionError(name + " lies outside the window (" + shown + " of " + view.getWidth() + "x" + view.getHeight() + " shows)");
        if (!showsSomething(view)) throw new AssertionError(name + " shows no word or image");
    }

    private static boolean showsSomething(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return false;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().toString().trim().length() > 0) return true;
            if (text.length() == 0) { // an empty field shows its hint, or its box does
                CharSequence hint = text.getHint();
                for (android.view.ViewParent p = view.getParent(); (hint == null || hint.length() == 0) && p != null; p = p.getParent()) {
                    if (p instanceof com.google.android.material.textfield.TextInputLayout) hint = ((com.google.android.material.textfield.TextInputLayout) p).getHint();
                }
                if (hint != null && hint.toString().trim().length() > 0) return true;
            }
            // an icon beside or instead of the text, as a toolbar's action shows
            for (android.graphics.drawable.Drawable icon : text.getCompoundDrawables()) if (icon != null) return true;
        }
        if (view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null) return true;
        if (view instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) view).getButtonDrawable() != null) return true;
        if (view instanceof android.widget.Switch || view instanceof androidx.appcompat.widget.SwitchCompat) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsSomething(((ViewGroup) view).getChildAt(i))) return true;
        }
        return false;
    }

    private static String describe(View view) {
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " " + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException generated) {
            // an id made at run time has no name
        }
        return view.getClass().getSimpleName() + id;
    }

    /** Runs the main looper, letting 50 ms of the app's clock pass (animations and delayed posts run as on a device). */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    public Activity current() {
        return current;
    }

    /** Writes the screen (and a dialog over it) as DIR/NAME.png and its visible text as DIR/NAME.txt. */
    public void capture(File dir, String name) throws IOException {
        dir.mkdirs();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = current.getWindow().getDecorView().getRootView();
        writePng(root, new File(dir, name + ".png"));
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            writePng(dialog.getWindow().getDecorView(), new File(dir, name + "-dialog.png"));
            text.append("--- dialog ---\n");
            visibleText(dialog.getWindow().getDecorView(), text);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(text.toString().getBytes("UTF-8"));
        }
    }

    private static void writePng(View view, File file) throws IOException {
        int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        writePng(bitmap, file);
    }

    /** A 40x30 photo of one colour in [activity]'s cache, as the gallery hands one back. */
    public static File pickedPhoto(Activity activity, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(activity.getCacheDir(), "picked.png");
        writePng(bitmap, file);
        return file;
    }

    private static void writePng(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts of the shown TextViews (buttons included), one a line, in layout order. */
    public static void visibleText(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.toString().trim().length() > 0) out.append(t.toString().trim()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) visibleText(group.getChildAt(i), out);
        }
    }

    /** The first TextView under [view] whose text is exactly [text], or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The child of [list] whose shown text contains [text], or null (also when there is no list). */
    public static View childWithText(ViewGroup list, String text) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            StringBuilder shown = new StringBuilder();
            visibleText(list.getChildAt(i), shown);
            if (shown.toString().contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** The text of the dialog shown over the app, or "" when none is showing. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) visibleText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog shown over the app. */
    public void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        tap(button);
        idle();
    }

    public static String visibleText(Activity activity) {
        StringBuilder out = new StringBuilder();
        visibleText(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    public void close() {
        for (ActivityController<? extends Activity> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed by the app
            }
        }
        backend.stop();
        System.clearProperty(BackendAddress.PROPERTY);
        if (!crashes.isEmpty()) throw new AssertionError(crashes.size() + " crash(es) in this run, the first: " + crashes.get(0), crashes.get(0));
    }
}
