/*
 * Shows a settings screen where the user picks watermark text, size, colour and font, previews
 * them on a sample image, and saves them to the "Properties" shared preferences. onCreate fills
 * the colour-name and colour-value lists in matching order and fills the font names. It then reads
 * the saved values and primes the seek bar, text box and both spinners from them. Listeners keep
 * textSize, numberfontType, fontType and colorCode current, and tapping the preview image calls
 * testTextDialog to draw the text on a copy of the sample bitmap. Both the close button and the
 * back key run closingPolicy before finishing, so the keys "text", "textSize", "color" and "type"
 * hold the last choices.
 */
package org.beldalio.watermarkbatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Objects;

public class DialogSettings extends AppCompatActivity {

    /**
     * Seek bar progress; the preview multiplies it by 10, so the default 15 draws text 150 px
     * tall.
     */
    public int textSize = 15;
    public String text = "Batch Watermark";
    /**
     * ARGB int taken from the Color constants, stored under "color" and mapped back to a spinner
     * position through colorCodes.indexOf.
     */
    public int colorCode = Color.BLACK;
    /**
     * Position in fontTypes, stored under "type" and used to reselect the font spinner on the next
     * opening.
     */
    public int  numberfontType = 0;
    public String fontType = "Caviar Dreams Bold";
    public String textExisting = "Bratch Watermarker";
    /**
     * Names shown in the colour spinner; the name at position i pairs with the value at position i
     * in colorCodes.
     */
    private ArrayList<String> Colors = new ArrayList<String>();
    private ArrayList<String> fontTypes = new ArrayList<String>();
    private ArrayList<Integer> colorCodes = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialog_settings);

        // This order must match the colorCodes additions below, because a selected name is turned
        // into a colour by taking its index here and reading the same index in colorCodes.
        Colors.add("BLACK");
        Colors.add("BLUE");
        Colors.add("WHITE");
        Colors.add("RED");
        Colors.add("GRAY");
        Colors.add("GREEN");
        Colors.add("DKGRAY");
        Colors.add("CYAN");
        Colors.add("MAGENTA");
        Colors.add("LTGRAY");
        Colors.add("YELLOW");

        // Fills fontTypes before the font adapter is built and before setSelection(numberfontType)
        // indexes into it.
        addToList();

        colorCodes.add(Color.BLACK);
        colorCodes.add(Color.BLUE);
        colorCodes.add(Color.WHITE);
        colorCodes.add(Color.RED);
        colorCodes.add(Color.GRAY);
        colorCodes.add(Color.GREEN);
        colorCodes.add(Color.DKGRAY);
        colorCodes.add(Color.CYAN);
        colorCodes.add(Color.MAGENTA);
        colorCodes.add(Color.LTGRAY);
        colorCodes.add(Color.YELLOW);

        // Same preferences name and mode as closingPolicy, so values written on close are read
        // back here on the next opening.
        SharedPreferences properties = getSharedPreferences("Properties", Context.MODE_PRIVATE);
        textExisting = properties.getString("text", null);
        // If nothing has been saved yet, the text is null and the size, colour and font keep their
        // defaults. The fields take the stored values, so closing without a change keeps them.
        textSize = properties.getInt("textSize", textSize);
        colorCode = properties.getInt("color", colorCode);
        numberfontType = properties.getInt("type", numberfontType);

        final ImageView imageDialog = findViewById(R.id.imageDialog);
        final Spinner spinnerColor = findViewById(R.id.spinner);
        final Spinner spinnerFont = findViewById(R.id.spinnerFontType);
        final EditText editText = findViewById(R.id.editText);
        final SeekBar seekBar = findViewById(R.id.seekTextSize);

        editText.setText(textExisting);
        // SeekBar keeps the progress within its own range, so a stored size outside that range
        // shows as the nearest end.
        seekBar.setProgress(textSize);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // textSize changes only when the user lifts the finger, not on every step of a drag.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                textSize = seekBar.getProgress();
            }
        });
        final Button buttonClose = findViewById(R.id.buttonClose);

        final ArrayAdapter<String> adapterFont = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fontTypes);
        spinnerFont.setAdapter(adapterFont);
        // Restores the saved font position, which is only meaningful while it stays below
        // fontTypes.size().
        spinnerFont.setSelection(numberfontType);

        spinnerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is what gets saved; the name is what testTextDialog turns into the
                // asset path "fonts/<name>.ttf".
                numberfontType = position;
                fontType = fontTypes.get(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Adapter for color spinner
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Colors);
        spinnerColor.setAdapter(adapter);
        // Maps the stored ARGB value back to its list position, e.g. Color.RED sits at index 3, so
        // "RED" is shown.
        spinnerColor.setSelection(colorCodes.indexOf(colorCode));

        spinnerColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The names in Colors are all distinct, so at most one index matches; e.g. "GREEN"
                // matches index 5 and yields Color.GREEN.
                String color = spinnerColor.getSelectedItem().toString();
                for(int counter=0;counter<Colors.size();counter++) {
                    if (Objects.equals(color, Colors.get(counter))) {
                        colorCode = colorCodes.get(counter);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first; calling super.onBackPressed directly skips this class's override,
                // so closingPolicy runs once rather than twice.
                closingPolicy();
                DialogSettings.super.onBackPressed();
            }
        });

        imageDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to the plain sample drawable so each preview draws on a clean image
                // instead of stacking text on the previous preview.
                imageDialog.setImageResource(R.drawable.dialog);
                // Reads the seek bar and text box directly, so the preview shows their current
                // state even mid-edit.
                textSize = seekBar.getProgress();
                text = editText.getText().toString();
                String color = spinnerColor.getSelectedItem().toString();
                for(int counter=0;counter<Colors.size();counter++) {
                    if (Objects.equals(color, Colors.get(counter))) {
                        colorCode = colorCodes.get(counter);
                    }
                }
                // fontType comes from the font spinner listener, not from the controls read above.
                testTextDialog(textSize, colorCode, fontType, text);
            }
        });
    }

    /*
    Populates font arraylist with font names.
     */
    private void addToList() {
        // Each name must match an asset file fonts/<name>.ttf, and the list order defines the
        // indices saved under "type".
        fontTypes.add("Caviar Dreams Bold");
        fontTypes.add("Caviar Dreams");
        fontTypes.add("Caviar Dreams Bold Italic");
        fontTypes.add("Caviar Dreams Italic");
        fontTypes.add("FFF Tusj");
        fontTypes.add("OpenSans Bold");
        fontTypes.add("OpenSans BoldItalic");
        fontTypes.add("OpenSans ExtraBold");
        fontTypes.add("OpenSans ExtraBoldItalic");
        fontTypes.add("OpenSans Italic");
        fontTypes.add("OpenSans Light");
        fontTypes.add("OpenSans Light Italic");
        fontTypes.add("OpenSans Regular");
        fontTypes.add("OpenSans Semi Bold");
        fontTypes.add("OpenSans Semi Bold Italic");
        fontTypes.add("Pacifico");
        fontTypes.add("Raleway Black");
        fontTypes.add("Raleway Black Italic");
        fontTypes.add("Raleway Bold");
        fontTypes.add("Raleway Bold Italic");
        fontTypes.add("Raleway Extra Bold");
        fontTypes.add("Raleway Extra Bold Italic");
        fontTypes.add("Raleway Extra Light");
        fontTypes.add("Raleway Extra Light Italic");
        fontTypes.add("Raleway Italic");
        fontTypes.add("Raleway Light");
        fontTypes.add("Raleway Light Italic");
        fontTypes.add("Raleway Medium");
        fontTypes.add("Raleway Medium Italic");
        fontTypes.add("Raleway Regular");
        fontTypes.add("Raleway Semi Bold");
        fontTypes.add("Raleway Semi Bold Italic");
        fontTypes.add("Raleway Thin");
        fontTypes.add("Raleway Thin Italic");
        fontTypes.add("Roboto Black");
        fontTypes.add("Roboto Black Italic");
        fontTypes.add("Roboto Bold");
        fontTypes.add("Roboto Bold Italic");
        fontTypes.add("Roboto Condensed Bold");
        fontTypes.add("Roboto Condensed Bold Italic");
        fontTypes.add("Roboto Condensed Italic");
        fontTypes.add("Roboto Condensed Light");
        fontTypes.add("Roboto Condensed Light Italic");
        fontTypes.add("Roboto Condensed Regular");
        fontTypes.add("Roboto Italic");
        fontTypes.add("Roboto Light");
        fontTypes.add("Roboto Light Italic");
        fontTypes.add("Roboto Medium");
        fontTypes.add("Roboto Medium Italic");
        fontTypes.add("Roboto Regular");
        fontTypes.add("Roboto Thin");
        fontTypes.add("Roboto Thin Italic");
        fontTypes.add("SeaSide Resort NF");
        fontTypes.add("Walkway Black");
        fontTypes.add("Walkway Bold");
        fontTypes.add("Walkway Oblique");
        fontTypes.add("Walkway Oblique Black");
        fontTypes.add("Walkway Oblique Bold");
        fontTypes.add("Walkway Oblique Ultra Bold");
        fontTypes.add("Walkway Semi Bold");
        fontTypes.add("Walkway Ultra Bold");
        fontTypes.add("Walkway Semi Bold");
        fontTypes.add("Windsong");
    }

    /*
    Stores values in shared preference variables.
     */
    private void closingPolicy() {
        // The editor gathers all four values, and apply writes them in one commit in the
        // background.
        SharedPreferences properties = getApplicationContext().getSharedPreferences("Properties", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = properties.edit();
        EditText editText = findViewById(R.id.editText);
        // Text is re-read here because no listener tracks typing in the edit box.
        text = String.valueOf(editText.getText());
        editor.putString("text", text);
        editor.putInt("textSize", textSize);
        editor.putInt("color", colorCode);
        editor.putInt("type", numberfontType);
        editor.apply();
    }

    /*
    Overriding back press.
     */
    @Override
    public void onBackPressed() {
        // Persists the choices before the default back handling finishes the activity.
        closingPolicy();
        super.onBackPressed();
    }

    /*
    Tests the user input of text and reflects on demo bitmap.
     */
    public void testTextDialog(Integer textSize, Integer colorCode, String fontType, String text) {
        ImageView imageView = findViewById(R.id.imageDialog);
        BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getDrawable();
        Bitmap bm = bitmapDrawable.getBitmap();
        // getConfig can return null, in which case ARGB_8888 is used so the copy below has a pixel
        // format.
        Bitmap.Config bitmapConfig = bm.getConfig();
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bm = bm.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bm);

        // Anti-aliasing smooths glyph edges; size is textSize times 10, so a seek value of 20
        // gives 200 px text.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colorCode);
        paint.setTextSize(textSize * 10.0f);
        paint.setShadowLayer(1f, 0f, 1f, Color.DKGRAY);
        // Loads the chosen face from assets, e.g. "fonts/Pacifico.ttf"; Typeface.create then
        // requests its bold style.
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/"+fontType+".ttf");
        Typeface specialFont = Typeface.create(font1, Typeface.BOLD);
        paint.setTypeface(specialFont);

        Rect rectText = new Rect();
        // Measures the text's pixel bounds with this paint so the position below can depend on its
        // width and height.
        paint.getTextBounds(text, 0, text.length(), rectText);
        // x is a sixth of the spare width: a 1200 px bitmap with 600 px text gives (1200 - 600) /
        // 6 = 100.
        int x = (bm.getWidth() - rectText.width())/6;
        // y is the baseline at two fifths of height plus text height: 1000 px and 100 px give
        // (1100 * 2) / 5 = 440, truncated by integer division.
        int y = ((bm.getHeight() + rectText.height())*2)/5 ;
        canvas.drawText(text, x, y, paint);

        // Shows the drawn copy; the next tap on the image swaps the plain sample back in before
        // drawing again.
        imageView.setImageBitmap(bm);
    }
}
