/*
 * Holds two fixed lookup tables from Java package names to display names: one for libraries such
 * as analytics, messaging and image-loading SDKs, and one for cross-platform frameworks. Both are
 * built once in the static initializer and reached through the singleton INSTANCE.
 */
package com.zalnobex.apps.android.appanalytics;

import java.util.HashMap;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class KnownLibraries {
    private static final HashMap<String, String> frameworks;
    private static final HashMap<String, String> libraries;
    public static final KnownLibraries INSTANCE;

    static {
        INSTANCE = new KnownLibraries();
        libraries = MapsKt.hashMapOf(TuplesKt.to("com.webengage.sdk.android", "WebEngage"), TuplesKt.to("com.clevertap.android.sdk", "Clevertap"), TuplesKt.to("com.appboy.support", "Braze (formerly Appboy)"), TuplesKt.to("com.localytics.android", "Localytics"), TuplesKt.to("com.moengage.core", "MoEngage"), TuplesKt.to("com.onesignal", "OneSignal"), TuplesKt.to("com.urbanairship.analytics", "Urban Airship"), TuplesKt.to("com.google.firebase.auth", "Firebase Auth"), TuplesKt.to("com.google.firebase.messaging", "Firebase Messaging (FCM)"), TuplesKt.to("com.google.firebase.database", "Firebase Database"), TuplesKt.to("com.android.volley", "Volley"), TuplesKt.to("com.bumptech.glide", "Glide"), TuplesKt.to("com.squareup.picasso", "Picasso"));
        // Display names need not be unique: two package names map to "Ionic".
        frameworks = MapsKt.hashMapOf(TuplesKt.to("org.apache.cordova", "Cordova"), TuplesKt.to("io.ionic", "Ionic"), TuplesKt.to("com.ionicframework.cordova.webview", "Ionic"), TuplesKt.to("com.facebook.react", "React Native"), TuplesKt.to("com.unity3d.player", "Unity 3D"), TuplesKt.to("mono.android.net", "Xamarin"));
    }

    private KnownLibraries() {
    }

    /**
     * Returns the shared map itself, not a copy, so any change a caller makes is seen by every
     * later caller.
     */
    public final HashMap<String, String> getFrameworks() {
        return frameworks;
    }

    /**
     * Same as getFrameworks: the single shared libraries map is returned.
     */
    public final HashMap<String, String> getLibraries() {
        return libraries;
    }
}
