/*
 * Stand-in for the image-cropper library's CropImageView: only the Guidelines option that the
 * profile screens pass to CropImage.activity().
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        /**
         * The library also offers OFF and ON_TOUCH.
         */
        ON
    }
}
