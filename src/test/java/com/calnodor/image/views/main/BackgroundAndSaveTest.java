/*
 * Robolectric tests of the background picture and of saving. Pictures come from the gallery or the
 * camera and are drawn fitted and centred on the canvas. Saving writes a cropped JPEG with the
 * watermark to a folder on external storage, then offers actions to show its path or share it.
 * Pixel checks use near, so scaling and anti-aliasing do not fail them, and the area around a
 * picture is expected in the 204,212,255 background colour.
 */
package com.calnodor.image.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calnodor.image.views.canvas.CanvasView;
import com.prowatermark.imageapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

public class BackgroundAndSaveTest extends WatermarkTestBase {

    /**
     * The file provider authority through which the camera output and shared files are exposed as
     * content uris.
     */
    private static final String AUTHORITY = "com.prowatermark.imageapp.provider";

    private CanvasView canvas() {
        return activity.findViewById(R.id.activity_main_canvas);
    }

    /** What the canvas shows on screen. */
    private static Bitmap shown(CanvasView canvas) {
        // Drawing the whole view gives what the screen shows, bands included, not the stored
        // picture.
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        return shown;
    }

    private static boolean near(int expected, int actual) {
        // Alpha is not compared; a difference of 16 or more in any one channel fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16
                && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    @Test
    public void galleryPictureIsDrawnFittedAndCentred() throws Exception {
        pick(R.id.layout_tool_bar_gallery, galleryImage("bg.png", "image/png", picture(200, 100, Color.RED)));
        CanvasView canvas = canvas();
        // The stored bitmap keeps the picture's own size; only drawing scales it.
        assertEquals(200, canvas.bitmap.getWidth());
        Bitmap shown = shown(canvas);
        // On a 320x270 canvas the 200x100 picture scales to 320x160, so top is (270 - 160) / 2 =
        // 55. Row 57 must then be red, and rows 53 and 217 must be background.
        int fittedHeight = 100 * canvas.getWidth() / 200;
        int top = (canvas.getHeight() - fittedHeight) / 2;
        assertTrue(near(Color.RED, shown.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2)));
        assertTrue(near(Color.RED, shown.getPixel(0, top + 2)));
        assertTrue(near(Color.rgb(204, 212, 255), shown.getPixel(0, top - 2)));
        assertTrue(near(Color.rgb(204, 212, 255), shown.getPixel(0, top + fittedHeight + 2)));
    }

    @Test
    public void cameraPhotoBecomesBackground() throws Exception {
        click(R.id.layout_tool_bar_camera);
        ShadowActivity shadow = shadowOf(activity);
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(AUTHORITY, output.getAuthority());
        // Read from the activity's field: the name must be digits followed by .png, inside the
        // app's folder.
        File file = field(activity, "cameraFile");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "prowatermarkfree"), file.getParentFile());
        assertTrue(file.getName().matches("\\d+\\.png"));

        // A cancelled capture must leave the canvas with no picture.
        shadow.receiveResult(capture, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(canvas().bitmap);

        // The camera app writes its photo through the uri that it was given.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture(60, 90, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        awaitBackground();
        // 90 is the photo's own height, which shows the written photo was the one decoded.
        assertEquals(90, canvas().bitmap.getHeight());
        // Decoded behind a progress dialog, which is gone once the picture is there.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void awaitBackground() throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, and runs the main looper
        // each time so posted results are delivered. On timeout it returns anyway, and the
        // caller's assertion fails.
        idle();
        for (int i = 0; i < 200 && canvas().bitmap == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void cameraPhotoArrivesAfterTheActivityWasRecreated() throws Exception {
        click(R.id.layout_tool_bar_camera);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Android may rebuild the activity while the camera app is in front.
        activity = controller.recreate().get();
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            picture(60, 90, Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.onActivityResult(field(activity, "CAMERA"), Activity.RESULT_OK, null);
        awaitBackground();
        assertEquals(90, canvas().bitmap.getHeight());
    }

    @Test
    public void canvasTextIsDrawnWhereTheFingerPutsIt() {
        CanvasView canvas = canvas();
        canvas.setText("WWW");
        canvas.setTextSize(30);
        int x = canvas.getWidth() / 4;
        int y = canvas.getHeight() / 2;
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Bitmap shown = shown(canvas);
        int dark = 0;
        // Counts near-black pixels in a 60x40 box that starts at the touch point and reaches
        // upward; more than 20 means the text landed there.
        for (int i = x; i < x + 60; i++) {
            for (int j = y - 40; j < y; j++) {
                dark += near(Color.BLACK, shown.getPixel(i, j)) ? 1 : 0;
            }
        }
        assertTrue(dark > 20);
    }

    @Test
    public void pictureNarrowerThanTheCanvasIsFittedToItsHeightAndSavedWithoutBands() throws Exception {
        // The canvas is 320x270: wider in shape than this landscape picture.
        pick(R.id.layout_tool_bar_gallery, galleryImage("bg.png", "image/png", picture(110, 100, Color.GREEN)));
        CanvasView canvas = canvas();
        int height = canvas.getHeight();
        Bitmap shown = shown(canvas);
        // Worked example: 110x100 is narrower in shape than 320x270, so the picture scales to
        // 297x270 and leaves bands about 11 px wide at each side. Column 1 is therefore band, and
        // the middle of the top row is green.
        assertTrue(near(Color.GREEN, shown.getPixel(canvas.getWidth() / 2, 1)));
        assertTrue(near(Color.rgb(204, 212, 255), shown.getPixel(1, height / 2)));

        click(R.id.layout_tool_bar_save);
        File[] files = new File(Environment.getExternalStorageDirectory(), "prowatermarkfree").listFiles();
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath());
        // The saved file is cropped to the picture: it has the full canvas height and is green at
        // x 3 and at width - 4, so no band remains.
        assertEquals(height, saved.getHeight());
        assertTrue(near(Color.GREEN, saved.getPixel(3, height / 2)));
        assertTrue(near(Color.GREEN, saved.getPixel(saved.getWidth() - 4, height / 2)));
    }

    /** A red 200x100 background with a blue logo over its middle, saved. */
    private File saveLogoOnBackground() throws Exception {
        pick(R.id.layout_tool_bar_gallery, galleryImage("bg.png", "image/png", picture(200, 100, Color.RED)));
        pick(R.id.layout_tool_bar_camera_2, galleryImage("logo.png", "image/png", picture(10, 10, Color.BLUE)));
        click(R.id.layout_tool_bar_save);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "prowatermarkfree").listFiles();
        // Exactly one file is expected, so the folder must hold nothing else when this runs.
        assertEquals(1, saved.length);
        return saved[0];
    }

    private ListView actions() {
        // The dialog shown after a save lists the actions: item 0 shows the path and item 1 shares
        // the file.
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    @Test
    public void saveWritesCroppedPictureWithWatermark() throws Exception {
        // Saving with no picture shows no action dialog, and any files it leaves must be empty.
        // They are deleted so the later save finds exactly one file.
        click(R.id.layout_tool_bar_save);
        assertNull(ShadowDialog.getLatestDialog());
        File dir = new File(Environment.getExternalStorageDirectory(), "prowatermarkfree");
        for (File empty : dir.listFiles()) {
            assertEquals(0, empty.length());
            empty.delete();
        }

        File file = saveLogoOnBackground();
        assertTrue(file.getName().matches("\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        int width = canvas().getWidth();
        assertEquals(width, saved.getWidth());
        // On a 320x270 canvas this is 270 - 2 * 55 = 160, the fitted picture height, so the bands
        // are cropped off.
        assertEquals(canvas().getHeight() - 2 * ((canvas().getHeight() - 100 * width / 200) / 2), saved.getHeight());
        // The logo is fitted to the overlay's height, so it covers the middle but not the edges.
        assertTrue(near(Color.BLUE, saved.getPixel(width / 2, saved.getHeight() / 2)));
        assertTrue(near(Color.RED, saved.getPixel(2, saved.getHeight() / 2)));

        ListView actions = actions();
        // performItemClick with a null view still calls the list's item listener.
        actions.performItemClick(null, 0, 0);
        assertEquals("Image saved at " + file.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsSavedJpegThroughProvider() throws Exception {
        File file = saveLogoOnBackground();
        actions().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The read grant lets the receiving app open the content uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, stream.getAuthority());
        // Equal sizes show that the uri points at the saved file.
        assertEquals(file.length(), activity.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }
}
