// Stand-in for the media picker library's ImagePicker, which no registry here serves. Written from
// HomeScreen's calls alone: it has only the members HomeScreen uses, and PickerActivity does the work.
package net.alhazmy13.mediapicker.Image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class ImagePicker {
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";

    /** Where the picked images come from; the gallery is the only source here. */
    public enum Mode { GALLERY }

    /** The quality handed to Bitmap.compress. */
    public enum ComperesLevel {
        MEDIUM(50);
        final int quality;

        ComperesLevel(int quality) {
            this.quality = quality;
        }
    }

    /** DEFAULT is a folder of the app's own. */
    public enum Directory { DEFAULT }

    public enum Extension {
        PNG(Bitmap.CompressFormat.PNG, ".png");
        final Bitmap.CompressFormat format;
        final String suffix;

        Extension(Bitmap.CompressFormat format, String suffix) {
            this.format = format;
            this.suffix = suffix;
        }
    }

    public static class Builder {
        private final Activity activity;
        private ComperesLevel compressLevel = ComperesLevel.MEDIUM;
        private Extension extension = Extension.PNG;
        private int maxWidth = Integer.MAX_VALUE;
        private int maxHeight = Integer.MAX_VALUE;
        private boolean multiple;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * The mode is ignored in this stub, which always asks the system's gallery; in the library
         * the mode chooses between camera and gallery.
         */
        public Builder mode(Mode mode) {
            return this;
        }

        public Builder compressLevel(ComperesLevel level) {
            compressLevel = level;
            return this;
        }

        /**
         * The directory is ignored in this stub, which always writes under the app's files folder;
         * in the library it sets where the picked images are saved.
         */
        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        /** The picked images are scaled down to fit within width x height. */
        public Builder scale(int width, int height) {
            maxWidth = width;
            maxHeight = height;
            return this;
        }

        public Builder allowMultipleImages(boolean allow) {
            multiple = allow;
            return this;
        }

        public Builder enableDebuggingMode(boolean enable) {
            debug = enable;
            return this;
        }

        /** Starts the picker; the paths come back to the activity's onActivityResult. */
        public void build() {
            Intent intent = new Intent(activity, PickerActivity.class)
                    .putExtra(PickerActivity.QUALITY, compressLevel.quality)
                    .putExtra(PickerActivity.EXTENSION, extension)
                    .putExtra(PickerActivity.MAX_WIDTH, maxWidth)
                    .putExtra(PickerActivity.MAX_HEIGHT, maxHeight)
                    .putExtra(PickerActivity.MULTIPLE, multiple)
                    .putExtra(PickerActivity.DEBUG, debug);
            activity.startActivityForResult(intent, IMAGE_PICKER_REQUEST_CODE);
        }
    }
}
