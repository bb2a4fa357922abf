/*
 * Tests how the main screen manages its overlays: a PNG logo picked through the toolbar, text
 * added with the edit button, the size and opacity sliders, the font list and touch gestures on
 * the MotionView. Each test first stores preferences, then clicks through the helpers of
 * WatermarkTestBase, then reads private state such as the entity list, the activity's textEntity
 * and imageEntity fields and the view's selected entity through reflection. Logo and text never
 * share the view: adding one removes the other, so the entity list stays at one item.
 */
package com.calnodor.image.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnodor.image.uptechteam.viewmodel.Font;
import com.calnodor.image.uptechteam.widget.MotionView;
import com.calnodor.image.uptechteam.widget.entity.ImageEntity;
import com.calnodor.image.uptechteam.widget.entity.MotionEntity;
import com.calnodor.image.uptechteam.widget.entity.TextEntity;
import com.prowatermark.imageapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OverlayTest extends WatermarkTestBase {

    /**
     * Reads MotionView's private entity list by reflection; the tests use its size to check that
     * only one overlay is present at a time.
     */
    private List<MotionEntity> entities() throws Exception {
        return field(activity.motionView, "entities");
    }

    /**
     * The text is saved as the default before the edit button is pressed, because the new
     * TextEntity takes its text from that preference; the activity's textEntity field is read
     * after click has run the looper.
     */
    private TextEntity addText(String text) throws Exception {
        prefs().setString("KEY_DEFAULT_TEXT", text);
        click(R.id.btn_edit);
        return field(activity, "textEntity");
    }

    @Test
    public void pngLogoBecomesImageEntityAndReplacesText() throws Exception {
        TextEntity text = addText("Logo test");
        // A 40x20 red PNG reaches the activity through the pick result, so the logo's bitmap width
        // of 40 shows that the picked bytes were decoded.
        pick(R.id.layout_tool_bar_camera_2, galleryImage("logo.png", "image/png", picture(40, 20, Color.RED)));
        ImageEntity logo = field(activity, "imageEntity");
        assertEquals(40, logo.getBitmap().getWidth());
        assertEquals(1, entities().size());
        assertSame(logo, entities().get(0));
        // A positive width shows that the earlier text had been laid out, while the null field
        // shows that the activity dropped it once the logo arrived.
        assertTrue(text.getWidth() > 0 && field(activity, "textEntity") == null);

        pick(R.id.layout_tool_bar_camera_2, galleryImage("second.png", "image/png", picture(30, 30, Color.BLUE)));
        // A second logo reuses the same ImageEntity and only swaps its bitmap, from 40 to 30
        // pixels wide.
        assertSame(logo, field(activity, "imageEntity"));
        assertEquals(30, logo.getBitmap().getWidth());
        assertEquals(1, entities().size());

        // A text made while a logo is present takes the logo's place.
        TextEntity replacement = addText("After logo");
        assertNull(field(activity, "imageEntity"));
        assertEquals(1, entities().size());
        assertSame(replacement, entities().get(0));
    }

    @Test
    public void nonPngLogoIsRefused() throws Exception {
        // A JPEG is turned away by its MIME type, so the toast appears and nothing is added.
        pick(R.id.layout_tool_bar_camera_2, galleryImage("photo.jpg", "image/jpeg", picture(40, 20, Color.RED)));
        assertEquals("Please select PNG file", ShadowToast.getTextOfLatestToast());
        assertTrue(entities().isEmpty());
        assertNull(field(activity, "imageEntity"));
    }

    @Test
    public void textButtonBuildsTextEntityFromSavedDefaults() throws Exception {
        // All four defaults are stored before addText so that the new entity and both sliders are
        // built from them.
        prefs().setInt("KEY_DEFAULT_FONT", 2);
        prefs().setInt("KEY_DEFAULT_FONT_COLOR", Color.RED);
        prefs().setFloat("KEY_DEFAULT_TEXT_SIZE", 0.2f);
        prefs().setInt("KEY_DEFAULT_ALPHA", 60);
        TextEntity entity = addText("Saved text");

        assertEquals("Saved text", entity.getLayer().getText());
        Font font = entity.getLayer().getFont();
        assertEquals("LiberationSansNarrow-Bold", font.getTypeface());
        assertEquals(Color.RED, font.getColor());
        assertEquals(0.2f, font.getSize(), 1e-6);
        // Size 0.2 appears as slider progress 75, the same pairing that the size-slider test
        // checks in the other direction.
        assertEquals(75, ((SeekBar) activity.findViewById(R.id.activity_main_seek_bar_size)).getProgress());
        assertEquals(60, ((SeekBar) activity.findViewById(R.id.activity_main_seek_bar_opacity)).getProgress());
        // New text is centred horizontally and placed a quarter of the way down the view, within
        // one pixel.
        assertEquals(activity.motionView.getHeight() / 4f, entity.absoluteCenter().y, 1f);
        assertEquals(activity.motionView.getWidth() / 2f, entity.absoluteCenter().x, 1f);
        // Pressing the button also opens the text editor fragment, found by its class-name tag.
        assertTrue(activity.getFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.class.getName()).isVisible());
    }

    @Test
    public void sizeSliderResizesText() throws Exception {
        TextEntity entity = addText("Size");
        // The height is taken at the default size so that the growth after the slider moves can be
        // compared.
        int height = entity.getHeight();
        ((SeekBar) activity.findViewById(R.id.activity_main_seek_bar_size)).setProgress(75);
        assertEquals("75%", ((TextView) activity.findViewById(R.id.text_size_value)).getText().toString());
        assertEquals(0.2f, entity.getLayer().getFont().getSize(), 1e-6);
        assertEquals(0.2f, prefs().getFloat("KEY_DEFAULT_TEXT_SIZE", 0), 1e-6);
        // More than doubling shows that the entity was measured again, not only that its font
        // value changed.
        assertTrue(entity.getHeight() > 2 * height);
    }

    @Test
    public void opacitySliderFadesOverlay() {
        ((SeekBar) activity.findViewById(R.id.activity_main_seek_bar_opacity)).setProgress(40);
        assertEquals("40%", ((TextView) activity.findViewById(R.id.text_opacity_value)).getText().toString());
        // Opacity applies to the whole MotionView: progress 40 becomes alpha 0.4 and is saved as
        // the default.
        assertEquals(0.4f, activity.motionView.getAlpha(), 1e-6);
        assertEquals(40, prefs().getInt("KEY_DEFAULT_ALPHA", 0));
    }

    @Test
    public void fontPickChangesTypefaceAndSavedIndex() throws Exception {
        TextEntity entity = addText("Font");
        click(R.id.text_entity_font_change);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // At least ten rows are needed so that row 4 exists and differs from row 0.
        assertTrue(list.getCount() >= 10);
        // Each row shows its name in its own typeface.
        TextView row = (TextView) list.getAdapter().getView(4, null, list);
        assertNotSame(((TextView) list.getAdapter().getView(0, null, list)).getTypeface(), row.getTypeface());
        // Position and id are both 4, so the activity can use either to pick the font.
        list.performItemClick(row, 4, 4);
        assertEquals(row.getText().toString(), entity.getLayer().getFont().getTypeface());
        assertEquals(4, prefs().getInt("KEY_DEFAULT_FONT", 0));
    }

    /**
     * Builds one pointer for each x,y pair in xy, with pointer i given id i; four floats give two
     * pointers, and an odd final value is dropped by the integer division.
     */
    private void touch(MotionView view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // The event goes straight to onTouchEvent with zero meta state, button state, device, edge
        // flags, source and flags; idle then runs any work the view posted.
        view.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    @Test
    public void touchSelectsMovesScalesAndUnselects() throws Exception {
        TextEntity entity = addText("Touch me");
        MotionView view = activity.motionView;
        // Clears any selection so that the tap below is what selects the entity.
        view.unselectEntity();
        PointF c = entity.absoluteCenter();

        touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
        touch(view, MotionEvent.ACTION_UP, c.x, c.y);
        assertSame(entity, field(view, "selectedEntity"));

        touch(view, MotionEvent.ACTION_DOWN, c.x, c.y);
        // A drag of (50, 30) from the centre must move the centre by the same amount, within half
        // a pixel.
        touch(view, MotionEvent.ACTION_MOVE, c.x + 50, c.y + 30);
        touch(view, MotionEvent.ACTION_UP, c.x + 50, c.y + 30);
        assertEquals(c.x + 50, entity.absoluteCenter().x, 0.5f);
        assertEquals(c.y + 30, entity.absoluteCenter().y, 0.5f);

        c = entity.absoluteCenter();
        // The pointer index 1 is shifted into the action's index bits, so the second finger comes
        // down as pointer 1.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(view, MotionEvent.ACTION_DOWN, c.x - 100, c.y);
        touch(view, pointer2Down, c.x - 100, c.y, c.x + 100, c.y);
        // The fingers start 200 apart and spread to 300 in steps of 20, a ratio of 1.5; the spread
        // is symmetric, so the centre x stays put.
        for (int spread = 110; spread <= 150; spread += 10) {
            touch(view, MotionEvent.ACTION_MOVE, c.x - spread, c.y, c.x + spread, c.y);
        }
        assertTrue(entity.getLayer().getScale() > 1.2f);
        assertEquals(c.x, entity.absoluteCenter().x, 0.5f);

        // Cancel ends the pinch; a tap at (2, 2), far from the entity, must then clear the
        // selection.
        touch(view, MotionEvent.ACTION_CANCEL, c.x, c.y);
        touch(view, MotionEvent.ACTION_DOWN, 2, 2);
        touch(view, MotionEvent.ACTION_UP, 2, 2);
        assertNull(field(view, "selectedEntity"));
    }
}
