/*
 * Binds the imageview layout, a LinearLayout root with one required ImageView, for callers that
 * either inflate it or wrap an existing root with bind.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvolio.king.R;

import androidx.viewbinding.ViewBindings;

public final class ImageViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView;

  private ImageViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given a parent's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.imageview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageViewBinding bind(@NonNull View rootView) {
    // One lookup needs no labelled block: a null result throws right away with the resource name
    // of imageView1. The field is named imageView although the id is imageView1.
    ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.imageView1);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imageView1);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ImageViewBinding((LinearLayout) rootView, imageView);
  }
}
