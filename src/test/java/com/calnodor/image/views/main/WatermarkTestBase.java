/*
 * A shared base for the MainActivity tests. Before each test it resets static state that would
 * otherwise carry over from earlier tests, grants camera and storage, builds the activity and
 * drains the main looper. The helpers click and then idle, read private fields by reflection, make
 * solid bitmaps, store them in the media store as a gallery would, and answer the pick intent that
 * a button starts. The Config annotation installs a MediaStore.Images.Media shadow so that
 * getBitmap returns the stored picture.
 */
package com.calnodor.image.views.main;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.calnodor.image.utils.UserPreferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts MainActivity with its permissions granted and offers pictures to pick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatermarkTestBase.DecodingImagesMedia.class)
public abstract class WatermarkTestBase {

    /** The host's getBitmap returns a blank bitmap; this one decodes the picked picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingImagesMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opens the stored bytes and decodes them; try-with-resources closes the stream, and
            // decodeStream gives null for bytes it cannot decode.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * The controller is kept alongside the activity so that tests can drive further lifecycle
     * steps.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // UserPreferences and FileProvider keep the first test's preferences and folders in
        // static fields.
        Field instance = UserPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build fresh preferences for this
        // test.
        instance.set(null, null);
        // FileProvider caches its path roots in this static map; clearing it makes the roots be
        // read again for the new application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup drives the activity through create, start and resume until it is visible, so views
        // can be found and clicked right away.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper, including those posted by clicks and results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected UserPreferences prefs() {
        return UserPreferences.getInstance(activity);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // Only fields declared on the owner's own class are found; a field from a superclass
        // throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        return (T) field.get(owner);
    }

    protected static Bitmap picture(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Puts a picture into the media store, as a gallery app would hand it over. */
    protected Uri galleryImage(String name, String mimeType, Bitmap bitmap) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        ContentResolver resolver = activity.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // Names ending in png are compressed as PNG and the rest as JPEG at quality 100, so
            // the stored bytes match the declared type.
            bitmap.compress(mimeType.endsWith("png") ? Bitmap.CompressFormat.PNG
                    : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return uri;
    }

    /** Presses a toolbar button and answers the ACTION_PICK that it starts with the picture. */
    protected void pick(int buttonId, Uri uri) {
        click(buttonId);
        ShadowActivity shadow = shadowOf(activity);
        // This takes the next started-for-result intent off the queue; if the button started
        // nothing, the lookup fails here.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        // RESULT_OK with the uri as data is delivered under the pick's request code, then idle
        // lets the activity finish loading.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
    }
}
