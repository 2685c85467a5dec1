// Part of the stand-in for the media picker library (see ImagePicker): asks the system for images,
// scales each to the Builder's bounds, writes it into a folder of the app's and returns the paths.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickerActivity extends Activity {
    static final String QUALITY = "quality";
    static final String EXTENSION = "extension";
    static final String MAX_WIDTH = "maxWidth";
    static final String MAX_HEIGHT = "maxHeight";
    static final String MULTIPLE = "multiple";
    static final String DEBUG = "debug";
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // Unlike the library's picker, which can also take a photo with the camera, this stub
            // only ever asks the system's gallery.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(MULTIPLE, false));
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            try {
                String path = save(uri);
                if (path != null) {
                    paths.add(path);
                }
            } catch (IOException e) {
                Log.w("ImagePicker", "can't read " + uri, e);
            }
        }
        if (getIntent().getBooleanExtra(DEBUG, false)) {
            Log.d("ImagePicker", "picked " + paths);
        }
        // A cancelled pick, or one with no readable image, brings nothing back.
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_IMAGE_PATH, paths));
        }
        finish();
    }

    /** Decodes, scales and writes one image; null when it is no image. */
    private String save(Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            return null;
        }
        float factor = Math.min(1f, Math.min(
                getIntent().getIntExtra(MAX_WIDTH, Integer.MAX_VALUE) / (float) bitmap.getWidth(),
                getIntent().getIntExtra(MAX_HEIGHT, Integer.MAX_VALUE) / (float) bitmap.getHeight()));
        if (factor < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
                    Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
        }
        ImagePicker.Extension extension = (ImagePicker.Extension) getIntent().getSerializableExtra(EXTENSION);
        File dir = new File(getFilesDir(), "mediapicker");
        dir.mkdirs();
        File file = File.createTempFile("IMG_", extension.suffix, dir);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(extension.format, getIntent().getIntExtra(QUALITY, 100), out);
        }
        return file.getAbsolutePath();
    }
}
