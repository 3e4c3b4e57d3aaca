/*
 * Binds the splash layout, R.layout.splas_activity, whose RelativeLayout root holds a background
 * image and a progress bar. Both inflate overloads end in bind, which finds the two children or
 * throws naming the first one that is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class SplashActivityBinding {
  /**
   * The RelativeLayout passed to bind. A root of another type fails the cast in bind with
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final ProgressBar progressBar;

  private SplashActivityBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backgroundView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.progressBar = progressBar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root's own layout attributes then have no parent to form
    // LayoutParams, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the root is returned. It is added to parent only when asked, and
    // that needs a non-null parent.
    View root = inflater.inflate(R.layout.splas_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashActivityBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.backgroundView;
      ImageView backgroundView = (ImageView) ViewBindings.findChildViewById(rootView, R.id.backgroundView);
      if (backgroundView == null) {
        break missingId;
      }

      // Filled from R.id.progress_bar, which differs from the field name progressBar.
      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress_bar);
      if (progressBar == null) {
        break missingId;
      }

      return new SplashActivityBinding((RelativeLayout) rootView, backgroundView, progressBar);
    }
    // Reached only through a break. If backgroundView is found but progress_bar is not, the
    // message ends with a name of the form package:id/progress_bar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
