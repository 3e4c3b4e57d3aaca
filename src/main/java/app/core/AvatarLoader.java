/*
 * Shows a player's avatar in an ImageView with Glide, choosing the source from the avatar string.
 * Strings starting with "dp" load from the app's bundled Guest assets, strings starting with
 * "http" load as given, and anything else is treated as an id from which a remote profile picture
 * URL is built.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import app.chess.ui.ChessActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.dorvolio.king.MyApp;

public class AvatarLoader {
    public static int[] emptyIds=new int[0];
    public static final String[] avatarNames={"animal1","animal2","animal3","animal4","animal5","animal6","bike1","bike2","car1","car2","car3","car4","flower1",
            "flower2","flower3","flower4","flower5","girl1","girl2","girl3","girl4","girl5","girl6","girl7","girl8","man1","man2",
            "man3","man4","man5","man6","man7","man8","_red","_green","_blue","_yellow"};
    /**
     * Does nothing if the context, view or string is null, or if no ChessActivity instance exists;
     * every load uses the application context, not the one passed in.
     */
    public static void loadAvatar(Context context, ImageView imgAvatar, String avatarUrl) {
        if (context == null || imgAvatar == null) return;
        if (avatarUrl == null) return;
        if (ChessActivity.getInstance() == null) return;
        if (isDefaultAvatar(avatarUrl)) {
            String assetPath = "file:///android_asset/Guest/" + avatarUrl;
            Glide.with(MyApp.getAppContext())
                    .load(Uri.parse(assetPath))
                    .apply(new RequestOptions())
                    .into(imgAvatar);
        } else {
            if (avatarUrl.startsWith("http")){
                Glide.with(MyApp.getAppContext())
                        .load(avatarUrl)
                        .apply(new RequestOptions())
                        .into(imgAvatar);
            }else {
                String data="https://graph.facebook.com/"+avatarUrl+"/picture?type=large";
                Glide.with(MyApp.getAppContext())
                        .load(data)
                        .apply(new RequestOptions()).into(imgAvatar);
            }

        }
    }

    /**
     * Null counts as a default avatar; for example "dp4" gives true, while a string starting with
     * "http" gives false.
     */
    public static boolean isDefaultAvatar(String avatarUrl) {
        if (avatarUrl == null) return true;
        return (avatarUrl.startsWith("dp"));
    }

}
