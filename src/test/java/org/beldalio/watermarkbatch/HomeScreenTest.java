/*
 * Drives HomeScreen under Robolectric as a user would. start builds the activity, tapMenu taps one
 * floating-menu item, and pick answers PickerActivity's gallery request with solid 400 by 300
 * PNGs, one colour each. Any pixel then tells which photo is shown. preview reads the drawn
 * bitmap, and mark finds the watermark as the pixels unlike the photo's colour. Settings are
 * seeded through the Properties preferences, and saves are read from the WaterMarkPro folder. Each
 * action idles the main looper so posted redraws finish before a check.
 */
package org.beldalio.watermarkbatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import net.alhazmy13.mediapicker.Image.PickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    // The floating menu's items, in the order createFloatingMenu adds them.
    static final int SAVE = 0, SELECT_PHOTO = 1, SAVE_ALL = 2, SETTINGS = 3, INFO = 4;
    // Solid photos of three colours, so the preview tells which photo it shows.
    static final int[] THREE = {Color.WHITE, Color.YELLOW, Color.CYAN};

    /**
     * Null until start runs; every helper that is not static reads its views through it.
     */
    HomeScreen home;

    void start() {
        // Idling after setup lets layout and posted work finish, so views have sizes; the touch
        // test depends on that when it halves image's width and height.
        home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the floating menu and taps one of its items, as a user does. */
    void tapMenu(int item) {
        home.findViewById(R.id.fam).performClick();
        // The menu's item views are used only after this idle, once the menu has opened.
        ShadowLooper.idleMainLooper();
        home.actionMenu.getSubActionItems().get(item).view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks photos through the menu and the picker, answering for the system's gallery with one photo a colour. */
    void pick(int... colors) throws Exception {
        tapMenu(SELECT_PHOTO);
        ShadowActivity shadowHome = shadowOf(home);
        // HomeScreen is expected to start PickerActivity for a result; that activity is built from
        // the very intent HomeScreen sent, so it sees the Builder's extras.
        Intent toPicker = shadowHome.getNextStartedActivityForResult().intent;
        ShadowActivity picker = shadowOf(Robolectric.buildActivity(PickerActivity.class, toPicker).setup().get());
        // PickerActivity's onCreate asks for ACTION_GET_CONTENT, and that request is answered in
        // place of the system's gallery.
        Intent gallery = picker.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Intent answer = new Intent();
        for (int i = 0; i < colors.length; i++) {
            Uri uri = Uri.fromFile(photo("photo" + i + ".png", colors[i]));
            if (i == 0) {
                // newRawUri creates the clip with its first item; later photos are added to it,
                // and PickerActivity reads every clip item in order.
                answer.setClipData(ClipData.newRawUri("photos", uri));
            } else {
                answer.getClipData().addItem(new ClipData.Item(uri));
            }
        }
        // pick() with no colours sends RESULT_CANCELED with an empty answer; PickerActivity then
        // reports a cancelled pick to HomeScreen. pick(THREE) returns three paths instead.
        picker.receiveResult(gallery, colors.length > 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        shadowHome.receiveResult(toPicker, picker.getResultCode(), picker.getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Names repeat across calls, so a later pick overwrites photo0.png. PickerActivity copies each
     * photo into a new temp file, so photos picked earlier keep their own copies.
     */
    static File photo(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static SharedPreferences properties() {
        // The preferences file the tests seed and read; the checks hold only while HomeScreen and
        // DialogSettings use this same name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Properties", Context.MODE_PRIVATE);
    }

    Bitmap preview() {
        // Each redraw is expected to set a new Bitmap, which is why assertNotSame and before !=
        // preview() can tell that a redraw happened.
        return ((BitmapDrawable) ((ImageView) view(R.id.imageView)).getDrawable()).getBitmap();
    }

    /** The box around the pixels that differ from the photo's colour, at the corner: the watermark. */
    static Rect mark(Bitmap shown) {
        Rect box = new Rect();
        // The bottom-right pixel is taken as the photo's colour, so the watermark must not cover
        // that corner. Rect.union sets an empty box to the first differing pixel and grows it
        // after that. A shown bitmap with no text gives an empty Rect, and a mark drawn over
        // 200..259 by 120..154 gives left 200 and width 60.
        int photo = shown.getPixel(shown.getWidth() - 1, shown.getHeight() - 1);
        for (int y = 0; y < shown.getHeight(); y++) {
            for (int x = 0; x < shown.getWidth(); x++) {
                if (shown.getPixel(x, y) != photo) {
                    box.union(x, y, x + 1, y + 1);
                }
            }
        }
        return box;
    }

    GridLayout grid() {
        return view(R.id.gridImages);
    }

    <T extends View> T view(int id) {
        return home.findViewById(id);
    }

    /** A finger put down at one point, moved to another and lifted. */
    static void drag(View view, float x, float y, float toX, float toY) {
        // All three events share one down time. The move jumps straight to the end point, so
        // handlers see a single step of the full offset.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets redraws posted by the touch handlers finish before the caller reads the preview.
        ShadowLooper.idleMainLooper();
    }

    static boolean hasPixel(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether a TextView in the window shows this text. */
    static boolean shows(View view, String text) {
        // Searches depth first and matches parts of the text, so a view showing a longer sentence
        // that contains it also counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean previewIsPlaceholder() {
        // True only when Robolectric built the drawable from R.drawable.instructor_page; a drawn
        // preview has no such resource id.
        return shadowOf(((ImageView) view(R.id.imageView)).getDrawable()).getCreatedFromResId() == R.drawable.instructor_page;
    }

    static File[] saved() {
        // listFiles gives null while the folder does not exist; the empty array keeps
        // saved().length usable before any save.
        File[] files = new File(Environment.getExternalStorageDirectory(), "WaterMarkPro").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void startShowsTheEmptyScreenAndLoadsTheStoredSettings() throws Exception {
        properties().edit().putString("text", "W").putInt("textSize", 20).putInt("color", Color.RED).putInt("type", 5).commit();
        start();
        assertEquals("WaterMark Batch", home.getSupportActionBar().getTitle());
        // The placeholder shows until a photo is picked, which is why the font and watermark
        // checks come after this.
        assertTrue(previewIsPlaceholder());
        assertEquals(0, grid().getChildCount());
        assertEquals(View.VISIBLE, view(R.id.fam).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.frame).getVisibility());
        // The stored font stays selected once the spinner is laid out.
        assertEquals("OpenSans Bold", ((Spinner) view(R.id.spinnerFontType)).getSelectedItem());
        pick(Color.WHITE);
        Rect mark = mark(preview());
        assertTrue(hasPixel(preview(), Color.RED));
        // One letter of 100 px text (size 20 times 5), not the starting text at 75 px.
        assertTrue(mark.toString(), mark.width() > 75 && mark.width() < 110);
    }

    @Test
    public void firstRunPickShowsThePhotosAsThumbnailsAndTheCurrentOneWatermarked() throws Exception {
        start();
        pick(THREE);
        assertEquals(3, grid().getChildCount());
        Bitmap shown = preview();
        assertEquals(400, shown.getWidth());
        // The bottom-right pixel, the same one mark reads as the photo's colour.
        assertEquals(Color.WHITE, shown.getPixel(399, 299));
        // Nothing stored: the watermark is drawn in the starting colour, black.
        assertTrue(hasPixel(shown, Color.BLACK));
    }

    @Test
    public void tappedThumbnailBecomesTheWatermarkedPreview() throws Exception {
        start();
        pick(THREE);
        // Child 2 is the third photo picked, the cyan one.
        grid().getChildAt(2).performClick();
        assertEquals(Color.CYAN, preview().getPixel(399, 299));
        assertFalse(mark(preview()).isEmpty());
    }

    @Test
    public void touchMovesTheWatermarkOrAsksForPhotos() throws Exception {
        start();
        pick();
        ImageView image = view(R.id.imageView);
        // No photo was picked because the empty pick was cancelled, so even a touch that does not
        // move should ask for photos.
        drag(image, 10, 10, 10, 10);
        assertTrue(shows(home.getWindow().getDecorView(), "Please add photos"));
        pick(Color.WHITE);
        // The photo stands centred at 1:1, so the view's centre is the photo's centre, 200,150.
        float x = image.getWidth() / 2, y = image.getHeight() / 2;
        drag(image, 0, 0, x, y);
        Rect mark = mark(preview());
        // The touch point is expected to become the text's left end and lower edge, within 10 px.
        // For example, a touch at 200,150 gives a left of 200..209 and a bottom of 151..159.
        assertTrue(mark.toString(), mark.left >= 200 && mark.left < 210 && mark.bottom > 150 && mark.bottom < 160);
        drag(image, x, y, x - 50, y + 40);
        Rect moved = mark(preview());
        // A drag moves the mark by exactly the finger's offset, -50 and +40, at 1:1. A left of 203
        // becomes 153.
        assertEquals(mark.left - 50, moved.left);
        assertEquals(mark.bottom + 40, moved.bottom);
    }

    @Test
    public void settingsPanelTogglesHidesAndEachControlRedraws() throws Exception {
        start();
        View frame = view(R.id.frame);
        tapMenu(SETTINGS);
        assertEquals(View.VISIBLE, frame.getVisibility());
        View settings = home.actionMenu.getSubActionItems().get(SETTINGS).view;
        // A second tap on the same item hides the panel; the next lines check that tapping the
        // frame itself, or fam, hides it too.
        settings.performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        settings.performClick();
        frame.performClick();
        assertEquals(View.INVISIBLE, frame.getVisibility());
        settings.performClick();
        view(R.id.fam).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, frame.getVisibility());

        pick(Color.WHITE);
        tapMenu(SETTINGS);
        Rect mark = mark(preview());
        ((EditText) view(R.id.textEditor)).setText("I");
        assertTrue(mark(preview()).width() < mark.width());
        mark = mark(preview());
        ((SeekBar) view(R.id.seekSize)).setProgress(30);
        assertTrue(mark(preview()).height() > mark.height());
        Bitmap before = preview();
        View picker = view(R.id.picker);
        float c = picker.getWidth() / 2f, r = 124;
        // Start and end lie at the same distance r from the centre, a quarter turn apart. Both use
        // width for the centre, so the wheel is taken as square.
        drag(picker, c + r, c, c, c + r);
        // before is the bitmap kept from the redraw ahead of the drag; it still holds black while
        // the new preview has none.
        assertTrue(hasPixel(before, Color.BLACK) && !hasPixel(preview(), Color.BLACK));
        for (int bar : new int[] {R.id.svbar, R.id.opacitybar, R.id.saturationbar, R.id.valuebar}) {
            before = preview();
            drag(view(bar), 134, 14, 74, 14);
            // This only proves a new bitmap was drawn, not that any colour changed.
            assertNotSame(before, preview());
        }
    }

    @Test
    public void everyFontInThePanelDrawsAWatermark() throws Exception {
        start();
        pick(Color.WHITE);
        Spinner fonts = view(R.id.spinnerFontType);
        for (int i = 0; i < fonts.getCount(); i++) {
            Bitmap before = preview();
            fonts.setSelection(i);
            ShadowLooper.idleMainLooper();
            String font = fonts.getItemAtPosition(i).toString();
            // Position 0 is selected already, so it draws no new preview.
            assertTrue(font, i == 0 || before != preview());
            assertFalse(font, mark(preview()).isEmpty());
        }
    }

    @Test
    public void saveWritesTheWatermarkedPhotoAndShowsTheNext() throws Exception {
        start();
        // With no photo picked there is nothing to save.
        tapMenu(SAVE);
        // A save with no photo must write nothing and keep the placeholder.
        assertEquals(0, saved().length);
        assertTrue(previewIsPlaceholder());
        // Earlier saves hold every name from Image-0 to Image-9999; none of them is overwritten.
        File folder = new File(Environment.getExternalStorageDirectory(), "WaterMarkPro");
        folder.mkdirs();
        for (int n = 0; n < 10000; n++) {
            // 10000 empty files, Image-0 to Image-9999; the written file is then the only one with
            // content, so the folder must hold 10001 files.
            new File(folder, "Image-" + n + ".jpg").createNewFile();
        }
        pick(THREE);
        tapMenu(SAVE);
        File[] files = saved();
        assertEquals(10001, files.length);
        File written = null;
        for (File file : files) {
            // Keeps the last file with content; exactly one is expected, so the order listFiles
            // gives does not matter.
            written = file.length() > 0 ? file : written;
        }
        assertTrue(written.getName().matches("Image-\\d+\\.jpg"));
        Bitmap jpeg = BitmapFactory.decodeFile(written.getPath());
        assertEquals(400, jpeg.getWidth());
        assertFalse(mark(jpeg).isEmpty());
        // The saved photo (white, the first) leaves the strip, and the next one (yellow) becomes
        // the preview.
        assertEquals(2, grid().getChildCount());
        assertEquals(Color.YELLOW, preview().getPixel(399, 299));
        // A photo picked after the save is the one its thumbnail shows.
        pick(Color.MAGENTA);
        // After the white photo left, the magenta photo is the third in the strip, at index 2.
        grid().getChildAt(2).performClick();
        assertEquals(Color.MAGENTA, preview().getPixel(399, 299));
    }

    @Test
    public void saveAllFromTheLastPhotoSavesEveryPhotoAndEmptiesTheStrip() throws Exception {
        start();
        pick(THREE);
        // Saving starts from the last photo, so the test checks that every photo is still saved,
        // not only those after the current one.
        grid().getChildAt(2).performClick();
        tapMenu(SAVE_ALL);
        assertEquals(3, saved().length);
        assertEquals(0, grid().getChildCount());
        assertTrue(previewIsPlaceholder());
        // Photos picked after it are the ones shown.
        pick(Color.MAGENTA);
        assertEquals(Color.MAGENTA, preview().getPixel(399, 299));
    }

    @Test
    public void infoItemOpensInfoActivityWithItsText() {
        start();
        tapMenu(INFO);
        // Info is started without asking for a result, so the plain next-started list is read.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), intent.getComponent().getClassName());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertTrue(shows(info.getWindow().getDecorView(), "WaterMarkPro"));
    }
}
