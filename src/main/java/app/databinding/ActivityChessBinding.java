/*
 * Binds the views of the activity_chess layout to typed fields so callers can reach them without
 * their own lookups. inflate builds the layout and hands the new root to bind. bind looks up each
 * required child by id, casts it, and passes them all to the private constructor. If a child is
 * missing, bind throws instead of returning a partial object. The RelativeLayout root is kept
 * private and exposed through getRootView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvolio.king.R;
import com.google.android.gms.ads.AdView;

import androidx.viewbinding.ViewBindings;

public final class ActivityChessBinding {
  /**
   * This is the same object bind received, cast; every public field is a view found under it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout adContainer;

  @NonNull
  public final AdView adView;

  @NonNull
  public final FrameLayout animParent;

  @NonNull
  public final LinearLayout infoParent;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final FrameLayout viewHolder;

  private ActivityChessBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout adContainer,
      @NonNull AdView adView, @NonNull FrameLayout animParent,
      @NonNull LinearLayout infoParent, @NonNull TextView infoText,
      @NonNull FrameLayout viewHolder) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.adView = adView;
    this.animParent = animParent;
    this.infoParent = infoParent;
    this.infoText = infoText;
    this.viewHolder = viewHolder;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ActivityChessBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root is not attached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for its layout params, and attaching is always false here. This
    // makes inflate return the new root itself rather than parent, which bind needs in order to
    // cast it.
    View root = inflater.inflate(R.layout.activity_chess, parent, false);
    if (attachToParent) {
      // This runs only when attachToParent is true, so a non-null parent is needed in that case.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChessBinding bind(@NonNull View rootView) {
    // On the first missing required view, breaks out with its id set.
    int id;
    // Every break leaves id holding the id whose view was just found missing, so the code after
    // the block can name it. Reaching the return means all six views were found.
    missingId: {
      id = R.id.ad_container;
      LinearLayout adContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.adView;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.animParent;
      FrameLayout animParent = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (animParent == null) {
        break missingId;
      }

      id = R.id.info_parent;
      LinearLayout infoParent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoParent == null) {
        break missingId;
      }

      id = R.id.info_text;
      TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.viewHolder;
      FrameLayout viewHolder = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (viewHolder == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new ActivityChessBinding((RelativeLayout) rootView, adContainer, adView, animParent,
          infoParent, infoText, viewHolder);
    }
    // getResourceName turns the numeric id into its full package:type/entry name. For example, if
    // the ad_container check failed, the message ends with the resource name of ad_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
