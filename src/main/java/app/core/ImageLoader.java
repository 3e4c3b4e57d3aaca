/*
 * Loads images into ImageViews with Glide and plays rotation animations. loadImage picks the
 * source from the string: anything containing "http" goes to the avatar path, which hands off to
 * AvatarLoader, and any other string not found in AppHelper.FIRST_NAMES is treated as a Facebook
 * user id. Glide requests use the application context, not the passed one, so they follow the
 * application lifecycle rather than a screen's.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvolio.king.MyApp;

import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    public static void loadImage(Context context, ImageView view, String imageSource) {
        // This is a plain substring test, so "http" anywhere in the string, not only as a prefix,
        // selects the URL path.
        if (imageSource.contains("http")) {
            loadAvatar(context, view, imageSource);

        } else {
            if (!AppHelper.containsString(AppHelper.FIRST_NAMES, imageSource)) {
                loadFacebookPicture(context, imageSource, view);
            }
        }
    }

    private static void loadFacebookPicture(Context context, String userId, ImageView imageView) {
        // Builds the Graph API picture URL for the id and asks for the large size.
        String fbPicUrl = "https://graph.facebook.com/" + userId + "/picture?type=large";
        Glide.with(MyApp.getAppContext())
                .load(fbPicUrl)
                .apply(new RequestOptions())
                .into(imageView);
    }

    public static void loadAvatar(Context context, ImageView imageView, String urlPath) {
        int dimensionPx = AppHelper.dpToPx(MyApp.getAppContext(), 65);
        loadAvatarInternal(context, imageView, urlPath, dimensionPx, dimensionPx);
    }

    public static void rotateView(View image, float startDegree, float endDegree, float pivotX, float pivotY, int duration, int repeatMode) {
        // Pivot values are fractions of the view's own size, so passing 0.5f for both spins the
        // view around its center.
        Animation mAnimation = new RotateAnimation(startDegree, endDegree,
                Animation.RELATIVE_TO_SELF, pivotX,
                Animation.RELATIVE_TO_SELF, pivotY);
        mAnimation.setDuration(duration);
        mAnimation.setRepeatCount(repeatMode);
        mAnimation.setInterpolator(new LinearInterpolator());
        // The view stays at endDegree once the animation finishes instead of snapping back.
        mAnimation.setFillAfter(true);
        image.setAnimation(mAnimation);
        mAnimation.start();
    }

    public static void loadResourceImage(Context context, ImageView imageView, int resource) {

        Glide.with(MyApp.getAppContext())
                .load(resource)
                .apply(new RequestOptions())
                .into(imageView);
    }

    public static void loadAvatarSized(Context context, ImageView imageView, String urlPath, int profile_width, int profile_height) {
        loadAvatarInternal(context, imageView, urlPath, profile_width, profile_height);
    }

    private static void loadAvatarInternal(Context context, ImageView imageView, String urlPath, int profile_width, int profile_height) {
        AvatarLoader.loadAvatar(MyApp.getAppContext().getApplicationContext(), imageView, urlPath);
    }

}
