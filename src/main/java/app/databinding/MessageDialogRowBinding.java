/*
 * Binds the message_dialog_row layout, a LinearLayout root holding one required TextView, which is
 * exposed as messageText.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvolio.king.R;

import androidx.viewbinding.ViewBindings;

public final class MessageDialogRowBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  private MessageDialogRowBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static MessageDialogRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the new root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageDialogRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.message_dialog_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageDialogRowBinding bind(@NonNull View rootView) {
    // Looks up the id mesage_tv_row as it is spelled. A null result throws at once with that
    // resource name, so no binding ever holds a null messageText.
    TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, R.id.mesage_tv_row);
    if (messageText == null) {
      String missingId = rootView.getResources().getResourceName(R.id.mesage_tv_row);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast assumes a LinearLayout root, else ClassCastException.
    return new MessageDialogRowBinding((LinearLayout) rootView, messageText);
  }
}
