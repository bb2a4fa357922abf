/*
 * Robolectric tests of the main screen's dialogs: the colour picker, the rating dialog on the
 * fifth back press, the text editor fragment with the text dialog that follows it, and the alert
 * helper. Each test checks both the visible dialog and the state it changes, such as the text
 * entity and the stored preferences.
 */
package com.calnodor.image.views.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.calnodor.image.uptechteam.widget.entity.TextEntity;
import com.calnodor.image.utils.Utils;
import com.prowatermark.imageapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class DialogsTest extends WatermarkTestBase {

    @Test
    public void pickedColourRecoloursTextAndIsSaved() throws Exception {
        click(R.id.btn_edit);
        TextEntity entity = field(activity, "textEntity");
        click(R.id.text_entity_color_change);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView colours = picker.getListView();
        // Eight colours with white first. The colour at position 3 is read before the click, so
        // the test does not depend on palette values.
        assertEquals(8, colours.getCount());
        assertEquals(Color.WHITE, (int) (Integer) colours.getItemAtPosition(0));
        int chosen = (Integer) colours.getItemAtPosition(3);
        colours.performItemClick(null, 3, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(chosen, entity.getLayer().getFont().getColor());
        assertEquals(chosen, prefs().getInt("KEY_DEFAULT_FONT_COLOR", 0));
    }

    /**
     * Looks only at direct children and returns the first match, or null, in which case the caller
     * throws NullPointerException.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    @Test
    public void fifthBackPressShowsRatingDialogWhoseFeedbackFinishes() {
        // Presses one to four each happen on a freshly built screen, so the press count must
        // outlive each activity. Those presses just finish, with no dialog.
        for (int i = 1; i <= 4; i++) {
            MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertNull(ShadowDialog.getLatestDialog());
        }
        activity.onBackPressed();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertFalse(activity.isFinishing());

        // The dialog's content frame holds the form as its first child, and the form's direct
        // children are searched.
        ViewGroup form = (ViewGroup) rating.findViewById(android.R.id.content);
        form = (ViewGroup) form.getChildAt(0);
        find(form, RatingBar.class).setRating(0.5f);
        find(form, EditText.class).setText("More fonts");
        // The first direct Button child sends the low rating with its feedback, which must finish
        // the activity.
        find(form, Button.class).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(rating.isShowing());
    }

    @Test
    public void typingInEditorAndEnterTextOkChangeTheText() throws Exception {
        click(R.id.btn_edit);
        TextEntity entity = field(activity, "textEntity");
        // Width before typing; the longer text must make the bitmap wider.
        int width = entity.getWidth();
        // The editor is found by its tag, which is the fragment's class name.
        TextEditorDialogFragment editor = (TextEditorDialogFragment) activity.getFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.class.getName());
        ((EditText) editor.getView()).setText("Typed watermark");
        // Text and preference change on setText itself, with no button press.
        assertEquals("Typed watermark", entity.getLayer().getText());
        assertEquals("Typed watermark", prefs().getString("KEY_DEFAULT_TEXT", null));
        assertTrue(entity.getWidth() > width);

        // Advances the main looper by 100 ms so that the text dialog that follows is shown and
        // becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        android.support.v7.app.AlertDialog enterText =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The custom panel of the appcompat dialog holds the EditText as its first child.
        ViewGroup custom = enterText.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("From Ok");
        enterText.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("From Ok", entity.getLayer().getText());
    }

    @Test
    public void alertWithListenerHasGivenButtonsOrPlainOk() {
        DialogInterface.OnClickListener none = (dialog, which) -> { };
        AlertDialog both = Utils.showAlertWithListener(activity, "Message", "Yes", "No", none, none);
        // getButton returns buttons only once the dialog is shown.
        both.show();
        assertEquals("Yes", both.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", both.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(activity.getString(R.string.app_name), shadowOf(both).getTitle().toString());
        assertFalse(shadowOf(both).isCancelable());

        AlertDialog plain = Utils.showAlertWithListener(activity, "Message", "Yes", "No", null, null);
        // The helper returns the dialog without showing it.
        assertFalse(plain.isShowing());
        plain.show();
        // With no listeners, only the negative button stays visible, labelled with the platform's
        // OK string.
        assertEquals(View.GONE, plain.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(activity.getString(android.R.string.ok),
                plain.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
