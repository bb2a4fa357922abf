/*
 * Robolectric test that starts the activity the package manager names for the launcher intent and
 * drives it through create, start, resume and visible. It then checks that the overlay exactly
 * covers the canvas and that each toolbar and text control is shown with a label. Finally it
 * renders the decor view into a bitmap and writes it as a PNG.
 */
package com.calnodor.image.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnodor.image.uptechteam.widget.MotionView;
import com.calnodor.image.views.canvas.CanvasView;
import com.prowatermark.imageapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does, from the launcher intent, checks the main screen and writes
 * the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreenWithEveryControl() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.prowatermark.imageapp");
        // Loading the class by its name tests the manifest's launcher entry rather than a fixed
        // class.
        Class<? extends Activity> activityClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(activityClass, launch)
                .create().start().resume().visible().get();
        // Runs the work queued on the main looper before any sizes are read.
        shadowOf(Looper.getMainLooper()).idle();

        View canvas = activity.findViewById(R.id.activity_main_canvas);
        View overlay = activity.findViewById(R.id.main_motion_view);
        assertTrue(canvas instanceof CanvasView);
        assertTrue(overlay instanceof MotionView);
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);
        // Equal left, top, width and height mean touches and drawing on the overlay line up with
        // the canvas pixels.
        assertEquals(canvas.getLeft(), overlay.getLeft());
        assertEquals(canvas.getTop(), overlay.getTop());
        assertEquals(canvas.getWidth(), overlay.getWidth());
        assertEquals(canvas.getHeight(), overlay.getHeight());
        int[] buttons = {R.id.layout_tool_bar_camera, R.id.layout_tool_bar_camera_2,
                R.id.layout_tool_bar_gallery, R.id.layout_tool_bar_save, R.id.btn_edit,
                R.id.text_entity_color_change, R.id.text_entity_font_change};
        for (int id : buttons) {
            Button button = activity.findViewById(id);
            // isShown also needs every ancestor to be visible, and a blank label fails.
            assertTrue(button.isShown() && button.getText().length() > 0);
        }
        assertTrue(activity.findViewById(R.id.activity_main_seek_bar_size).isShown());
        assertTrue(activity.findViewById(R.id.activity_main_seek_bar_opacity).isShown());
        assertTrue(((TextView) activity.findViewById(R.id.text_size_value)).getText().toString().endsWith("%"));
        assertTrue(((TextView) activity.findViewById(R.id.text_opacity_value)).getText().toString().endsWith("%"));

        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // FileOutputStream fails if the target directory does not exist; quality 100 is ignored
        // because PNG is lossless.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
