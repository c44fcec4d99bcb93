/*
 * Connects JavaScript calls to Android services: Google Play Games sign-in and achievements,
 * Firebase Remote Config, Firebase Analytics and the navigation bar colour. The Play Games calls
 * depend on three shared flags. playServicesAvailable sets playservices, startSignInIntent
 * launches sign-in at most once (attempted), and the activity-result listener registered in the
 * constructor sets signedin, which showAchievements and unlock both require. JavaScript must
 * therefore call playServicesAvailable before startSignInIntent, and achievement calls do nothing
 * until a sign-in result has come back. The Remote Config methods resolve promises, getValue with
 * a map built by convertRemoteConfigValue.
 */
package com.alderex.yogachallenge.navigationbar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigFetchThrottledException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

public class NavigationBarModule extends ReactContextBaseJavaModule {

    /**
     * The listener matches this request code to recognise the sign-in result; results for
     * RC_ACHIEVEMENT_UI are not inspected.
     */
    public static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    /**
     * These keys name the entries of the map that getValue returns to JavaScript.
     */
    private static final String STRING_VALUE = "stringValue";
    private static final String DATA_VALUE = "dataValue";
    private static final String BOOL_VALUE = "boolValue";
    private static final String NUMBER_VALUE = "numberValue";
    private static final String SOURCE = "source";
    private static final String TAG = "RNFirebaseRemoteConfig";

    private GoogleSignInAccount signedInAccount;
    /**
     * Only the activity-result listener sets this flag.
     */
    private boolean signedin = false;
    /**
     * Stays false until playServicesAvailable runs, so every Play Games call is skipped before
     * then.
     */
    private boolean playservices = false;
    /**
     * Once true, this flag blocks both a second sign-in launch and any further availability check
     * for the life of this module instance.
     */
    private boolean attempted = false;

    public NavigationBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this listener the sign-in result would never reach signedin, and
        // showAchievements and unlock would stay disabled.
        reactContext.addActivityEventListener(new RNGoogleSigninActivityEventListener());
    }

    @ReactMethod
    private void startSignInIntent() {
        final Activity activity = getCurrentActivity();
        if (activity != null && playservices && !attempted) {
            // The flag is set before the UI work is posted, so a second call arriving before the
            // runnable runs is still rejected.
            attempted = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GoogleSignInClient signInClient =
                            GoogleSignIn.getClient(activity.getBaseContext(),
                                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
                    Intent intent = signInClient.getSignInIntent();
                    activity.startActivityForResult(intent, RC_SIGN_IN);
                }
            });
        }
    }

    @ReactMethod
    private void showAchievements() {
        final Activity activity = getCurrentActivity();
        // Calls fail silently when a guard is false; JavaScript gets no callback or error.
        if (activity != null && signedin && playservices) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The client uses the last signed-in account that GoogleSignIn reports, not
                    // signedInAccount.
                    Games.getAchievementsClient(activity.getBaseContext(),
                            GoogleSignIn.getLastSignedInAccount(activity.getBaseContext())).
                            getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
                }
            });
        }
    }

    @Override
    public String getName() {
        return "NavigationBar";
    }

    @ReactMethod
    public void unlock(final String achievement) {
        final Activity activity = getCurrentActivity();
        // Also checks that GoogleSignIn still reports an account, so an unlock request after the
        // account is gone is dropped.
        if (activity != null && GoogleSignIn.getLastSignedInAccount(activity.getBaseContext()) != null && signedin && playservices) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Games.getAchievementsClient(activity.getBaseContext(),
                            GoogleSignIn.getLastSignedInAccount(activity.getBaseContext())).unlock(achievement);
                }
            });
        }
    }

    @ReactMethod
    public void playServicesAvailable() {
        Activity activity = getCurrentActivity();
        // After sign-in has been attempted, availability is not rechecked and playservices keeps
        // its last value.
        if (activity != null && !attempted) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
            if (status != ConnectionResult.SUCCESS) {
                playservices = false;
            } else {
                playservices = true;
            }
        }
    }

    @ReactMethod
    public void setColor(String hex) {
        final Activity activity = getCurrentActivity();
        // Parsing happens before the activity check, so an unrecognised string throws even when
        // there is no activity; "#FF0000" gives opaque red, 0xFFFF0000.
        final int color = Color.parseColor(hex);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().setNavigationBarColor(color);
                }
            });
        }
    }

    @ReactMethod
    public void activateFetched(final Promise promise){
        // Resolves with the boolean from activateFetched rather than rejecting.
        promise.resolve(FirebaseRemoteConfig.getInstance().activateFetched());
    }

    @ReactMethod
    public void getValue(String name, final Promise promise) {
        FirebaseRemoteConfigValue remoteConfigValue = FirebaseRemoteConfig.getInstance()
                .getValue(name);
        promise.resolve(convertRemoteConfigValue(remoteConfigValue));
    }

    @ReactMethod
    public void fetch(final Promise promise) {
        // 3600 is the cache expiration in seconds, so a fetch within an hour of the last
        // successful one can be served from the cache.
        FirebaseRemoteConfig.getInstance().fetch(3600)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activating here makes fetched values visible to getValue at once;
                            // the activation result is ignored.
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            promise.resolve(null);
                        } else if (task.getException() instanceof FirebaseRemoteConfigFetchThrottledException) {
                            promise.reject("config/throttled",
                                    "fetch() operation cannot be completed successfully, due to throttling.",
                                    task.getException());
                        } else {
                            promise.reject("config/failure", "fetch() operation cannot be completed successfully.",
                                    task.getException());
                        }
                    }
                });
    }

    /**
     * Each typed conversion sits in its own try, so a failure nulls only that key. For example,
     * "3" gives stringValue "3" and numberValue 3.0, while asBoolean throws and boolValue becomes
     * null.
     */
    private WritableMap convertRemoteConfigValue(FirebaseRemoteConfigValue remoteConfigValue) {
        final WritableMap wm = Arguments.createMap();
        wm.putString(STRING_VALUE, remoteConfigValue.asString());

        try {
            // The bytes are decoded with the platform default charset.
            wm.putString(DATA_VALUE, new String(remoteConfigValue.asByteArray()));
        } catch (Exception e) {
            wm.putNull(DATA_VALUE);
        }
        try {
            wm.putBoolean(BOOL_VALUE, remoteConfigValue.asBoolean());
        } catch (Exception e) {
            wm.putNull(BOOL_VALUE);
        }
        try {
            wm.putDouble(NUMBER_VALUE, remoteConfigValue.asDouble());
        } catch (Exception e) {
            wm.putNull(NUMBER_VALUE);
        }

        // VALUE_SOURCE_STATIC, and any other unlisted source, falls to the default branch and is
        // reported as "static".
        switch (remoteConfigValue.getSource()) {
            case FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT:
                wm.putString(SOURCE, "default");
                break;
            case FirebaseRemoteConfig.VALUE_SOURCE_REMOTE:
                wm.putString(SOURCE, "remote");
                break;
            default:
                wm.putString(SOURCE, "static");
        }

        return wm;
    }

    @ReactMethod
    public void logEvent(String event, ReadableMap properties) {
        // Arguments.toBundle turns the JavaScript properties map into the Bundle that logEvent
        // takes as event parameters.
        FirebaseAnalytics.getInstance(this.getReactApplicationContext())
                .logEvent(event, Arguments.toBundle(properties));
    }

    private class RNGoogleSigninActivityEventListener extends BaseActivityEventListener {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Results for every other request code, including the achievements screen, are
            // ignored.
            if (requestCode == RC_SIGN_IN) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                // A missing result is treated the same as a failed sign-in.
                if (result == null) {
                    signedin = false;
                } else if (result.isSuccess()) {// The signed in account is stored in the 'result' object.
                    signedInAccount = result.getSignInAccount();
                    // Play Games pop-ups are attached to the activity's content view so they
                    // appear over the app.
                    Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity.getBaseContext())).
                            setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content));
                    signedin = true;

                } else {// The user is not signed in.
                    signedin = false;
                }
            }
        }
    }
}
