/*
 * Robolectric tests that launch MainActivity, take NavigationBarModule from the running React
 * host's packages, and drive its colour, sign-in, achievements, remote config and analytics
 * methods. Promise results are read from Settled only after the main looper is idled, so any work
 * the module posted there has run. Remote config tests point at a temporary properties file
 * through the remote_config.url system property.
 */
package com.alderex.yogachallenge;

import static com.alderex.yogachallenge.navigationbar.NavigationBarModule.RC_SIGN_IN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.alderex.yogachallenge.navigationbar.*;
import com.facebook.react.*;
import com.facebook.react.bridge.*;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.*;
import com.google.android.gms.common.api.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NavigationBarTest.ShadowSoLoader.class, NavigationBarTest.ShadowArguments.class})
public class NavigationBarTest {
    // A no-op init stops React Native setup from loading native libraries, which the Robolectric
    // JVM cannot load.
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        public static void init(Context context, boolean exopackage) {}
    }

    // Gives plain Java maps in place of natively backed ones, so results can be compared with
    // JavaOnlyMap.of.
    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() { return new JavaOnlyMap(); }
    }

    // Only tests that name it in @Config see Play Services as available.
    @Implements(GoogleApiAvailabilityLight.class)
    public static class ShadowPlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }
    }

    // value starts as "unsettled" so a null resolve differs from no call at all; each reject keeps
    // only a code, or the message or the Throwable's toString when no code is given.
    static class Settled implements Promise {
        Object value = "unsettled";
        String code;

        public void resolve(Object result) { value = result; }
        public void reject(String rejectCode, String message) { code = rejectCode; }
        public void reject(String rejectCode, Throwable e) { code = rejectCode; }
        public void reject(String rejectCode, String message, Throwable e) { code = rejectCode; }
        public void reject(String message) { code = message; }
        public void reject(Throwable e) { code = e.toString(); }
    }

    private Intent launch;
    private MainActivity activity;
    private ReactApplicationContext context;
    private NavigationBarModule module;

    // Resumes the new React context on the activity so that it becomes the current activity. It
    // then finds NavigationBarPackage among the host's registered packages, read by reflection
    // from the private mPackages field, and builds the module against that context.
    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        context = new ReactApplicationContext(activity);
        context.onHostResume(activity);
        ReactInstanceManager manager = ((MainApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        for (Object p : (List<?>) ReflectionHelpers.getField(manager, "mPackages")) {
            if (p instanceof NavigationBarPackage) {
                module = (NavigationBarModule) ((NavigationBarPackage) p).createNativeModules(context).get(0);
            }
        }
    }

    // Calls a no-argument module method by name through reflection.
    private void call(String method) {
        ReflectionHelpers.callInstanceMethod(module, method);
    }

    // Idles the main looper so that work the module posted there can settle the promise; value
    // stays "unsettled" if nothing did.
    private Settled settle(Consumer<Promise> method) {
        Settled promise = new Settled();
        method.accept(promise);
        shadowOf(Looper.getMainLooper()).idle();
        return promise;
    }

    private JavaOnlyMap value(String name) {
        return (JavaOnlyMap) settle(promise -> module.getValue(name, promise)).value;
    }

    // Returns null when nothing was started for a result; each call consumes the entry it returns.
    private IntentForResult started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void signIn(Intent result) {
        module.playServicesAvailable();
        call("startSignInIntent");
        assertEquals(RC_SIGN_IN, started().requestCode);
        // -1 is Activity.RESULT_OK, as if the sign-in screen had finished with this result.
        context.onActivityResult(activity, RC_SIGN_IN, -1, result);
    }

    // getInstance keys instances by this URL, so each new temp file gives a fresh instance with
    // its own download count.
    private File server(String values) throws Exception {
        File file = File.createTempFile("remote_config", ".properties");
        Files.writeString(file.toPath(), values);
        System.setProperty("remote_config.url", file.toURI().toString());
        return file;
    }

    @Test
    public void launcherStartsMainActivityWithReactRootAndNavigationBarModule() {
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.isResumed());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof ReactRootView);
        assertEquals("NavigationBar", module.getName());
    }

    @Test
    public void setColorSetsNavigationBarColourAndRejectsUnreadableColour() throws Exception {
        // Called from a worker thread, the change waits for the main looper, so red appears only
        // after the idle.
        Executors.newSingleThreadExecutor().submit(() -> module.setColor("#FF0000")).get();
        assertNotEquals(Color.RED, activity.getWindow().getNavigationBarColor());
        shadowOf(Looper.getMainLooper()).idle();
        assertThrows(IllegalArgumentException.class, () -> module.setColor("red-ish"));
        // onHostDestroy clears the current activity, so blue is never applied and red stays.
        context.onHostDestroy();
        module.setColor("#0000FF");
        assertEquals(Color.RED, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void noSignInWithoutPlayServices() {
        module.playServicesAvailable();
        call("startSignInIntent");
        assertNull(started());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void signInIsTriedOnceAndFailureLeavesAchievementsShut() {
        signIn(new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        // signIn already consumed the first start, so the single null from started covers both
        // this retry and showAchievements.
        call("startSignInIntent");
        module.unlock("first_flow");
        call("showAchievements");
        assertNull(started());
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void signedInPlayerUnlocksAchievementsThatTheScreenLists() {
        signIn(new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        module.unlock("warrior");
        module.unlock("first_flow");
        call("showAchievements");
        IntentForResult shown = started();
        assertEquals(9003, shown.requestCode);
        // The ids come back sorted because AchievementsClient lists them through a TreeSet.
        assertEquals(Arrays.asList("first_flow", "warrior"), shown.intent.getStringArrayListExtra("unlocked"));
    }

    @Test
    public void fetchedValuesReadAsRemoteAndMissingKeysAsStatic() throws Exception {
        server("ads_enabled=true\nhold_seconds=30.5\n");
        assertNull(settle(module::fetch).value);
        // A value that fails to convert reads as null: "true" is not a number and "30.5" is not a
        // boolean.
        assertEquals(JavaOnlyMap.of("stringValue", "true", "dataValue", "true", "boolValue", true, "numberValue", null,
                "source", "remote"), value("ads_enabled"));
        assertEquals(JavaOnlyMap.of("stringValue", "30.5", "dataValue", "30.5", "boolValue", null, "numberValue", 30.5,
                "source", "remote"), value("hold_seconds"));
        assertEquals("static", value("theme").getString("source"));
    }

    @Test
    public void failedFetchRejectsUntilThrottled() throws Exception {
        // Creating and then deleting the file makes every download fail. Attempts one to five
        // reject with config/failure; the sixth passes the five-an-hour limit and is refused
        // without reading.
        server("").delete();
        for (int i = 0; i < 5; i++) {
            assertEquals("config/failure", settle(module::fetch).code);
        }
        assertEquals("config/throttled", settle(module::fetch).code);
    }

    @Test
    public void activateFetchedIsTrueOnlyForFetchedValuesNotYetActive() throws Exception {
        File file = server("level=1\n");
        module.fetch(new Settled());
        assertEquals(true, settle(module::activateFetched).value);
        // The second call finds the fetched values already active.
        assertEquals(false, settle(module::activateFetched).value);
        Files.writeString(file.toPath(), "level=2\n");
        assertNull(settle(module::fetch).value);
        assertEquals("1", value("level").getString("stringValue"));
    }

    @Test
    public void logEventRecordsEventWithItsProperties() {
        module.logEvent("pose_done", JavaOnlyMap.of("pose", "tree", "seconds", 30));
        String logged = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        // seconds=30.0 expects the integer to reach the Bundle as a double.
        assertTrue(logged, logged.contains("pose_done") && logged.contains("pose=tree") && logged.contains("seconds=30.0"));
    }
}
