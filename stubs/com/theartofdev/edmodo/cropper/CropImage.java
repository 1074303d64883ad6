// Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImage (the library is not served here).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Lets the user pick an image with the system picker and hands back its Uri uncropped. The caller
 * starts the intent for request 203; a picked image comes back as RESULT_OK.
 */
public final class CropImage {

    private CropImage() {
    }

    /**
     * @param uri the image to crop; the stand-in always lets the user pick one
     */
    public static ActivityBuilder activity(Uri uri) {
        // The uri is ignored and nothing is cropped; the library crops the given image.
        return new ActivityBuilder();
    }

    /**
     * @return the result carried by the picker's data, or null when there is none (cancelled)
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getData();
        return new ActivityResult(uri, uri == null ? new Exception("No image was picked") : null);
    }

    public static final class ActivityBuilder {

        private ActivityBuilder() {
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            return Intent.createChooser(intent, "Select an image");
        }
    }

    public static final class ActivityResult {

        private final Uri mUri;

        private final Exception mError;

        private ActivityResult(Uri uri, Exception error) {
            mUri = uri;
            mError = error;
        }

        public Uri getUri() {
            return mUri;
        }

        public Exception getError() {
            return mError;
        }
    }
}
