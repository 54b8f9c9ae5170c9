/*
 * Stand-in for the image-picker library's ImagePicker, which no registry here serves. The builder
 * takes the calls that the profile screens chain; start() opens the system's image picker for the
 * request code given. The system picker has no toolbar, folders, titles or camera button of the
 * library's, so those settings have nothing to apply to.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {

        private final Activity activity;
        private boolean multipleMode;
        private int requestCode;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setToolbarColor(String color) {
            return this;
        }

        public Builder setStatusBarColor(String color) {
            return this;
        }

        public Builder setToolbarTextColor(String color) {
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            return this;
        }

        public Builder setProgressBarColor(String color) {
            return this;
        }

        public Builder setBackgroundColor(String color) {
            return this;
        }

        public Builder setCameraOnly(boolean cameraOnly) {
            return this;
        }

        public Builder setMultipleMode(boolean multipleMode) {
            this.multipleMode = multipleMode;
            return this;
        }

        public Builder setFolderMode(boolean folderMode) {
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            return this;
        }

        public Builder setFolderTitle(String title) {
            return this;
        }

        public Builder setImageTitle(String title) {
            return this;
        }

        public Builder setDoneTitle(String title) {
            return this;
        }

        public Builder setLimitMessage(String message) {
            return this;
        }

        /**
         * The library caps how many images can be picked; this stub ignores the cap.
         */
        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public Builder setSavePath(String path) {
            return this;
        }

        public Builder setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setKeepScreenOn(boolean keepScreenOn) {
            return this;
        }

        /**
         * The system picker returns content Uris in getData or ClipData, not the library's Image
         * list.
         */
        public void start() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multipleMode);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
