/*
 * Checks the settings screen that HomeScreen's toolbar opens. It must show the stored values, draw
 * a sample watermark, and write edits back to the Properties preferences on both back and close.
 * HomeScreen must then redraw its preview from the result. A HomeScreenTest instance does the work
 * on the home side: starting the activity, picking photos and reading the preview. openSettings
 * reads screen.home, so screen.start() must come first in every test. openSettings also keeps the
 * intent it found, so the result can later be handed back to HomeScreen with that same intent.
 */
package org.beldalio.watermarkbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogSettingsTest {
    /**
     * HomeScreenTest serves only as a helper here; its own tests do not run through this field.
     */
    final HomeScreenTest screen = new HomeScreenTest();
    /**
     * Set by each openSettings call; receiveResult needs this intent to match the result to the
     * request HomeScreen made.
     */
    Intent asked;

    /** Taps Settings in HomeScreen's toolbar and opens the screen it asks for. */
    DialogSettings openSettings() {
        screen.home.findViewById(R.id.action_settings).performClick();
        // The shadow hands over the next activity started for a result and removes it, so a second
        // openSettings finds the second start.
        ShadowActivity.IntentForResult started = shadowOf(screen.home).getNextStartedActivityForResult();
        assertEquals(DialogSettings.class.getName(), started.intent.getComponent().getClassName());
        // The request code is checked because receiveResult later replays it to HomeScreen's
        // result handling.
        assertEquals(13, started.requestCode);
        asked = started.intent;
        // setup runs create, start and resume; idling then runs posted work such as spinner
        // selections, so the checks below see the loaded values.
        DialogSettings settings = Robolectric.buildActivity(DialogSettings.class, asked).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    @Test
    public void settingsScreenShowsStoredValuesDrawsItsSampleAndSavesOnCloseOrBack() {
        // Committed before start so both activities read these values when they are created; type
        // 5 is expected to select OpenSans Bold, and Color.RED to show as the RED entry.
        HomeScreenTest.properties().edit().putString("text", "Stored").putInt("textSize", 12)
                .putInt("color", Color.RED).putInt("type", 5).commit();
        screen.start();
        DialogSettings settings = openSettings();
        EditText text = settings.findViewById(R.id.editText);
        assertEquals("Stored", text.getText().toString());
        assertEquals(12, ((SeekBar) settings.findViewById(R.id.seekTextSize)).getProgress());
        assertEquals("RED", ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("OpenSans Bold", ((Spinner) settings.findViewById(R.id.spinnerFontType)).getSelectedItem());

        ImageView sample = settings.findViewById(R.id.imageDialog);
        sample.performClick();
        // Tapping redraws the sample; a non-empty mark means some pixels differ from the corner's
        // colour, so text was drawn.
        assertFalse(HomeScreenTest.mark(((BitmapDrawable) sample.getDrawable()).getBitmap()).isEmpty());

        text.setText("By back");
        // Back must both finish the screen and save; the value is read straight from the
        // preferences, not through HomeScreen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertEquals("By back", HomeScreenTest.properties().getString("text", null));

        settings = openSettings();
        ((EditText) settings.findViewById(R.id.editText)).setText("By close");
        settings.findViewById(R.id.buttonClose).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("By close", HomeScreenTest.properties().getString("text", null));
        // What was not changed keeps its stored value.
        assertEquals(12, HomeScreenTest.properties().getInt("textSize", 0));
        assertEquals(Color.RED, HomeScreenTest.properties().getInt("color", 0));
        assertEquals(5, HomeScreenTest.properties().getInt("type", 0));
    }

    @Test
    public void closedSettingsRedrawHomeScreensCurrentPhoto() throws Exception {
        screen.start();
        // A white photo gives a preview with no red yet, so red after the settings close can only
        // come from the new colour.
        screen.pick(Color.WHITE);
        assertFalse(HomeScreenTest.hasPixel(screen.preview(), Color.RED));
        DialogSettings settings = openSettings();
        ((EditText) settings.findViewById(R.id.editText)).setText("W");
        ((SeekBar) settings.findViewById(R.id.seekTextSize)).setProgress(20);
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.spinnerFontType)).setSelection(5);
        // Lets the spinners' selection callbacks run before the sample is tapped.
        ShadowLooper.idleMainLooper();
        // The size is taken when a drag ends or the sample is tapped.
        settings.findViewById(R.id.imageDialog).performClick();
        settings.findViewById(R.id.buttonClose).performClick();
        // Robolectric does not deliver results by itself, so the settings' result code and intent
        // are passed to HomeScreen here, as onActivityResult would receive them.
        shadowOf(screen.home).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());

        assertEquals(5, HomeScreenTest.properties().getInt("type", 0));
        Bitmap shown = screen.preview();
        assertTrue(HomeScreenTest.hasPixel(shown, Color.RED));
        int width = HomeScreenTest.mark(shown).width();
        // A W at progress 20 is expected in the same 75 to 110 px width range HomeScreenTest uses
        // for one letter of 100 px text.
        assertTrue(String.valueOf(width), width > 75 && width < 110);
    }
}
