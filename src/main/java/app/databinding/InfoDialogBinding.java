/*
 * Binds the info_dialog layout, rooted at a ConstraintLayout, to eight typed public fields.
 * inflate builds the tree and passes its root to bind. bind looks up each required child in order
 * and builds the object only when all are found. Otherwise it throws with the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;

import androidx.viewbinding.ViewBindings;

public final class InfoDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dismissBtn;

  @NonNull
  public final ImageView gemsIcon;

  @NonNull
  public final TextView gemsText;

  /**
   * Typed as RelativeLayout, so the view under main_content must be of that class or bind fails
   * with ClassCastException.
   */
  @NonNull
  public final RelativeLayout mainContent;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView videoAdIcon;

  /**
   * Also a RelativeLayout, under the id videoAdsButtonToGetGems.
   */
  @NonNull
  public final RelativeLayout videoAdsButtonToGetGems;

  @NonNull
  public final TextView watchvideoAdText;

  /**
   * This order must match the arguments in bind. Several parameters share ImageView, TextView or
   * RelativeLayout types, so a swap would compile silently.
   */
  private InfoDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dismissBtn,
      @NonNull ImageView gemsIcon, @NonNull TextView gemsText,
      @NonNull RelativeLayout mainContent, @NonNull TextView message,
      @NonNull ImageView videoAdIcon, @NonNull RelativeLayout videoAdsButtonToGetGems,
      @NonNull TextView watchvideoAdText) {
    this.rootView = rootView;
    this.dismissBtn = dismissBtn;
    this.gemsIcon = gemsIcon;
    this.gemsText = gemsText;
    this.mainContent = mainContent;
    this.message = message;
    this.videoAdIcon = videoAdIcon;
    this.videoAdsButtonToGetGems = videoAdsButtonToGetGems;
    this.watchvideoAdText = watchvideoAdText;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false here, so inflate returns the layout's own root, which bind casts.
    View root = inflater.inflate(R.layout.info_dialog, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, so parent must be non-null then.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoDialogBinding bind(@NonNull View rootView) {
    // On the first missing required view, breaks out with its id set.
    int id;
    // Each break leaves id on the id that was missing. Lookups run in the order below, so when
    // several views are absent the earliest is named.
    missingId: {
      id = R.id.dismissBtn;
      ImageView dismissBtn = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (dismissBtn == null) {
        break missingId;
      }

      id = R.id.gemsIcon;
      ImageView gemsIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (gemsIcon == null) {
        break missingId;
      }

      id = R.id.gemsText;
      TextView gemsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (gemsText == null) {
        break missingId;
      }

      id = R.id.main_content;
      RelativeLayout mainContent = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainContent == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.videoAdIcon;
      ImageView videoAdIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoAdIcon == null) {
        break missingId;
      }

      id = R.id.videoAdsButtonToGetGems;
      RelativeLayout videoAdsButtonToGetGems = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (videoAdsButtonToGetGems == null) {
        break missingId;
      }

      id = R.id.watchvideoAdText;
      TextView watchvideoAdText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (watchvideoAdText == null) {
        break missingId;
      }

      // The cast assumes a ConstraintLayout root, otherwise ClassCastException.
      return new InfoDialogBinding((ConstraintLayout) rootView, dismissBtn, gemsIcon, gemsText,
          mainContent, message, videoAdIcon, videoAdsButtonToGetGems, watchvideoAdText);
    }
    // Builds the message from the full resource name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
