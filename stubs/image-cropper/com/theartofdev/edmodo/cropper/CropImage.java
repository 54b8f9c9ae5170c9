/*
 * Stand-in for the image-cropper library (package com.theartofdev.edmodo.cropper), which no
 * registry here serves. It holds only what the profile screens call: a builder that starts
 * CropImageActivity for CROP_IMAGE_ACTIVITY_REQUEST_CODE, and the reading of its result.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 2031;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 2041;

    static final String EXTRA_URI = "com.theartofdev.edmodo.cropper.URI";
    static final String EXTRA_ERROR = "com.theartofdev.edmodo.cropper.ERROR";

    private CropImage() {
    }

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * Reads the result that CropImageActivity returned; null when there is none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_URI),
                (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    public static final class ActivityBuilder {

        /**
         * The stand-in shows no crop window, so there are no guidelines to draw.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * The library puts its crop options in this Intent, but this stub sends none.
         */
        public void start(Activity activity) {
            activity.startActivityForResult(new Intent(activity, CropImageActivity.class),
                    CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * A file Uri of the cropped image in the app's cache.
         */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
