// Stand-in for uCrop (com.yalantis.ucrop), which is published only on JitPack, a repository this
// build cannot reach. UCrop builds the intent for the crop screen (UCropActivity in this package)
// from a source image, a destination and the options; the screen crops the picked image to the
// chosen aspect ratio, writes it as JPEG to the destination and returns that Uri (getOutput), or
// returns RESULT_ERROR with the cause (getError).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.model.AspectRatio;

import java.util.ArrayList;
import java.util.Arrays;

public class UCrop {

    /** Request code of the crop screen's result; the app's own handlers also expect 69. */
    public static final int REQUEST_CROP = 69;
    /** Result code of a crop that failed; the cause is in getError. */
    public static final int RESULT_ERROR = 96;

    private static final String EXTRA_PREFIX = "com.yalantis.ucrop";
    public static final String EXTRA_INPUT_URI = EXTRA_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = EXTRA_PREFIX + ".OutputUri";
    public static final String EXTRA_ERROR = EXTRA_PREFIX + ".Error";
    static final String EXTRA_USE_SOURCE_RATIO = EXTRA_PREFIX + ".UseSourceImageAspectRatio";

    private final Intent cropIntent = new Intent();
    private final Bundle cropOptionsBundle = new Bundle();

    private UCrop(Uri source, Uri destination) {
        cropOptionsBundle.putParcelable(EXTRA_INPUT_URI, source);
        cropOptionsBundle.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Starts the crop at the source image's own ratio instead of the first listed option. */
    public UCrop useSourceImageAspectRatio() {
        cropOptionsBundle.putBoolean(EXTRA_USE_SOURCE_RATIO, true);
        return this;
    }

    public UCrop withOptions(Options options) {
        cropOptionsBundle.putAll(options.getOptionBundle());
        return this;
    }

    public Intent getIntent(Context context) {
        cropIntent.setClass(context, UCropActivity.class);
        cropIntent.putExtras(cropOptionsBundle);
        return cropIntent;
    }

    /** Opens the crop screen; the result arrives in onActivityResult under REQUEST_CROP. */
    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(activity), REQUEST_CROP);
    }

    @Nullable
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    @Nullable
    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {

        static final String EXTRA_COMPRESSION_QUALITY = EXTRA_PREFIX + ".CompressionQuality";
        static final String EXTRA_TOOL_BAR_COLOR = EXTRA_PREFIX + ".ToolbarColor";
        static final String EXTRA_STATUS_BAR_COLOR = EXTRA_PREFIX + ".StatusBarColor";
        static final String EXTRA_UCROP_WIDGET_COLOR_TOOLBAR = EXTRA_PREFIX + ".UcropToolbarWidgetColor";
        static final String EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE = EXTRA_PREFIX + ".UcropColorControlsWidgetActive";
        static final String EXTRA_CIRCLE_DIMMED_LAYER = EXTRA_PREFIX + ".CircleDimmedLayer";
        static final String EXTRA_SHOW_CROP_FRAME = EXTRA_PREFIX + ".ShowCropFrame";
        static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = EXTRA_PREFIX + ".AspectRatioSelectedByDefault";
        static final String EXTRA_ASPECT_RATIO_OPTIONS = EXTRA_PREFIX + ".AspectRatioOptions";

        private final Bundle optionBundle = new Bundle();

        public Bundle getOptionBundle() {
            return optionBundle;
        }

        /** JPEG quality of the written image, 0 to 100. */
        public void setCompressionQuality(@IntRange(from = 0) int compressQuality) {
            optionBundle.putInt(EXTRA_COMPRESSION_QUALITY, compressQuality);
        }

        public void setToolbarColor(@ColorInt int color) {
            optionBundle.putInt(EXTRA_TOOL_BAR_COLOR, color);
        }

        public void setStatusBarColor(@ColorInt int color) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        /** Colour of the toolbar's title and buttons. */
        public void setToolbarWidgetColor(@ColorInt int color) {
            optionBundle.putInt(EXTRA_UCROP_WIDGET_COLOR_TOOLBAR, color);
        }

        /** Colour of the selected aspect-ratio control. */
        public void setActiveControlsWidgetColor(@ColorInt int color) {
            optionBundle.putInt(EXTRA_UCROP_COLOR_CONTROLS_WIDGET_ACTIVE, color);
        }

        /** Dims the area outside a circle instead of outside the crop rectangle. */
        public void setCircleDimmedLayer(boolean isCircle) {
            optionBundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, isCircle);
        }

        public void setShowCropFrame(boolean show) {
            optionBundle.putBoolean(EXTRA_SHOW_CROP_FRAME, show);
        }

        /**
         * The ratios offered on the crop screen; selectedByDefault is the index of the one
         * the crop starts with.
         */
        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... aspectRatio) {
            if (selectedByDefault < 0 || selectedByDefault >= aspectRatio.length) {
                throw new IllegalArgumentException("Index [selectedByDefault = " + selectedByDefault
                        + "] is out of bounds for " + aspectRatio.length + " aspect ratios");
            }
            optionBundle.putInt(EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, selectedByDefault);
            optionBundle.putParcelableArrayList(EXTRA_ASPECT_RATIO_OPTIONS, new ArrayList<>(Arrays.asList(aspectRatio)));
        }
    }
}
