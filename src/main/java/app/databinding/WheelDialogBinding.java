/*
 * Gives typed access to the views of the wheel dialog layout. Either inflate overload builds the
 * tree and passes its root to bind. bind looks up six required children in order, casts each to
 * its widget type and constructs the binding, or throws a NullPointerException naming the first id
 * it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class WheelDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cancelButton;

  @NonNull
  public final Button playButton;

  @NonNull
  public final ImageView wheelImage;

  @NonNull
  public final ImageView wheelPointerImage;

  @NonNull
  public final TextView wheelText;

  @NonNull
  public final ImageView videoAdIcon;

  private WheelDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cancelButton,
      @NonNull Button playButton, @NonNull ImageView wheelImage,
      @NonNull ImageView wheelPointerImage, @NonNull TextView wheelText,
      @NonNull ImageView videoAdIcon) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.playButton = playButton;
    this.wheelImage = wheelImage;
    this.wheelPointerImage = wheelPointerImage;
    this.wheelText = wheelText;
    this.videoAdIcon = videoAdIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root receives no layout parameters from a
   * container until a caller adds it somewhere.
   */
  @NonNull
  public static WheelDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WheelDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only shapes the root's layout parameters here; attaching waits for the
    // check below.
    View root = inflater.inflate(R.layout.wheeldialog, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WheelDialogBinding bind(@NonNull View rootView) {
    // Breaks out with id set to the first required view that is missing.
    int id;
    // The first id whose lookup returns null ends the block and later ids are not checked, so only
    // one missing view is ever reported.
    missingId: {
      id = R.id.btn_cancel;
      ImageView cancelButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btn_play;
      Button playButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.image_wheel;
      ImageView wheelImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wheelImage == null) {
        break missingId;
      }

      id = R.id.image_wheel_pointer;
      ImageView wheelPointerImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (wheelPointerImage == null) {
        break missingId;
      }

      id = R.id.txt_wheel;
      TextView wheelText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (wheelText == null) {
        break missingId;
      }

      id = R.id.videoAdIcon;
      ImageView videoAdIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (videoAdIcon == null) {
        break missingId;
      }

      // Casting the root here throws ClassCastException if it is not a ConstraintLayout.
      return new WheelDialogBinding((ConstraintLayout) rootView, cancelButton, playButton,
          wheelImage, wheelPointerImage, wheelText, videoAdIcon);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
