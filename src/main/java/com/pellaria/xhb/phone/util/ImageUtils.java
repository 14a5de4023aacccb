/*
 * Loads remote images into ImageViews through one shared xUtils BitmapUtils, which shows a default
 * placeholder while loading. Grid images get a width worked out from screen width, outer margins,
 * gaps between columns and the column count, and a height of 0.56 times that width. The view is
 * resized to that box, and a query suffix carrying the same width and height is appended to the
 * URL. Poster images request full screen width and a fixed dimension height, loadImage uses the
 * URL unchanged, and createZoomAnimation is a separate pop-in scale effect.
 */
package com.pellaria.xhb.phone.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

public class ImageUtils {
    /**
     * Twice the activity margin, one margin for each side of the screen.
     */
    private static final int activityCommentGap     = ResourceUtils.getDimensionPixelOffset(R.dimen.activity_comment_margin) * 2;
    private static final int commentMargin          = ResourceUtils.getDimensionPixelOffset(R.dimen.fragment_comment_margin);
    private static BitmapUtils bitmapUtils = new BitmapUtils(XHBApp.getInstance()).configDefaultLoadingImage(R.mipmap.default_img);

    public static void loadColumnImage(ImageView imageView, String url, int columns) {
        // Subtracts the side margins and the columns - 1 gaps, then splits the rest evenly. With
        // screenWidth 1080, activityCommentGap 32, commentMargin 8 and 2 columns, the width is
        // (1080 - 32 - 8) / 2 = 520. columns must be at least 1, since 0 divides by zero.
        int width = (AppConfig.screenWidth - activityCommentGap - (columns - 1) * commentMargin) / columns;

        loadSizedImage(imageView, url, width);
    }

    public static void loadAdviceImage(ImageView imageView, String url, int columns, boolean isAdvice) {
        int width = (AppConfig.screenWidth - activityCommentGap - (columns - 1) * commentMargin) / columns;

        // Splits one column cell again by columns. Continuing the example, (520 - 8) / 2 = 256.
        if(isAdvice)
            width = (width - commentMargin) / columns;

        loadSizedImage(imageView, url, width);
    }

    /**
     * For a width of 520, the height is 520 * 0.56 = 291.2, truncated to 291.
     */
    private static void loadSizedImage(ImageView imageView, String url, int width) {
        // roughly a 16:9 frame
        int height = (int) (width * 0.56);
        // The view must already have layout params. They are resized in place, so the view takes
        // the computed box before the bitmap arrives.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);

        // Appends "?imageView2/1/w/520/h/291" for the example above. Because the suffix starts
        // with "?", it assumes url carries no query of its own.
        bitmapUtils.display(imageView, url + String.format("?imageView2/1/w/%d/h/%d", width, height),
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig params, BitmapLoadFrom from) {
                        container.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                        // A failure is only logged; the callback does not report it further.
                        LogUtils.d("Image load failed.");
                    }
                });
    }

    /**
     * Unlike the grid loaders, this leaves the view's layout params alone. Screen width and the
     * poster dimension are used only for the size requested in the URL.
     */
    public static void loadPosterImage(ImageView imageView, String url) {
        bitmapUtils.display(imageView, url + String.format("?imageView2/1/w/%d/h/%d", AppConfig.screenWidth,
                        ResourceUtils.getDimensionPixelOffset(R.dimen.activity_detail_poster_port)),
                    new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig params, BitmapLoadFrom from) {
                            container.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                            LogUtils.d("Image load failed.");
                        }
                    });
    }

    /**
     * Passes the URL unchanged, with no size suffix.
     */
    public static void loadImage(ImageView imageView, String url) {
        bitmapUtils.display(imageView, url,
                new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig params, BitmapLoadFrom from) {
                        container.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                        LogUtils.d("Image load failed.");
                    }
                });
    }

    /**
     * Scales from zero to full size on both axes around the view's centre over 500 ms. The
     * overshoot interpolator briefly grows past full size before settling. Callers start the
     * animation themselves.
     */
    public static ScaleAnimation createZoomAnimation() {
        ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(500);
        scale.setInterpolator(new OvershootInterpolator());
        return scale;
    }
}
