/*
 * Gives typed access to the puzzle info layout: inflate builds it, and bind looks up the cancel
 * image, the three text views and their LinearLayout container by ID, storing them in public final
 * fields only if all five are found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.dorvolio.king.R;

public final class PuzzleInfoBinding {
  private final ConstraintLayout rootView;

  public final ImageView cancelImage;

  public final TextView firstText;

  public final TextView secondText;

  public final TextView thirdText;

  public final LinearLayout textContainer;

  private PuzzleInfoBinding(ConstraintLayout rootView, ImageView cancelImage,
      TextView firstText, TextView secondText, TextView thirdText,
      LinearLayout textContainer) {
    this.rootView = rootView;
    this.cancelImage = cancelImage;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.textContainer = textContainer;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and without attaching, so addView is never reached; with a null
   * parent, the root gets no layout params from a container.
   */
  public static PuzzleInfoBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PuzzleInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.puzzleinfo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PuzzleInfoBinding bind(View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    missingId: {
      // Field names differ from resource names here: cancelImage comes from R.id.cancleImage, and
      // firstText, secondText and thirdText come from R.id.text1, text2 and text3.
      id = R.id.cancleImage;
      ImageView cancelImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelImage == null) {
        break missingId;
      }

      id = R.id.text1;
      TextView firstText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView secondText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.text3;
      TextView thirdText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.textContainer;
      // textContainer must be a LinearLayout; any other view class under this ID throws
      // ClassCastException instead of the missing-view message.
      LinearLayout textContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      return new PuzzleInfoBinding((ConstraintLayout) rootView, cancelImage, firstText, secondText,
          thirdText, textContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Also thrown through inflate, after the root has already been added to parent when
    // attachToParent is true.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
