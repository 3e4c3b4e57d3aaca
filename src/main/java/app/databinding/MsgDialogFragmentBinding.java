/*
 * Holds typed references to the msgdialogfragment layout's views: a LinearLayout root and eight
 * required children, including two RecyclerViews, an EditText and a Switch. inflate builds the
 * view tree and passes it to bind. bind looks up each child by id, checks that it exists, and
 * either builds the holder through the private constructor or throws naming the first id it could
 * not find. All fields are final and set once, so an instance always refers to the tree it was
 * bound to.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.king.R;
import androidx.viewbinding.ViewBindings;

public final class MsgDialogFragmentBinding {
    /**
     * Kept private and reached through getRoot; it is the view handed to bind, cast to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button allowMeButton;

    @NonNull
    public final LinearLayout customMsgContainer;

    @NonNull
    public final Button customMsgButton;

    @NonNull
    public final RecyclerView gridMsgDialog;

    @NonNull
    public final EditText inputMsgBox;

    @NonNull
    public final RecyclerView listMsgDialog;

    @NonNull
    public final ImageView msgDismissView;

    @NonNull
    public final Switch simpleSwitch;

    private MsgDialogFragmentBinding(@NonNull LinearLayout rootView, @NonNull Button allowMeButton,
                                     @NonNull LinearLayout customMsgContainer, @NonNull Button customMsgButton,
                                     @NonNull RecyclerView gridMsgDialog, @NonNull EditText inputMsgBox,
                                     @NonNull RecyclerView listMsgDialog, @NonNull ImageView msgDismissView,
                                     @NonNull Switch simpleSwitch) {
        this.rootView = rootView;
        this.allowMeButton = allowMeButton;
        this.customMsgContainer = customMsgContainer;
        this.customMsgButton = customMsgButton;
        this.gridMsgDialog = gridMsgDialog;
        this.inputMsgBox = inputMsgBox;
        this.listMsgDialog = listMsgDialog;
        this.msgDismissView = msgDismissView;
        this.simpleSwitch = simpleSwitch;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MsgDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // The parent is passed so the inflater can build LayoutParams from the layout's root
        // attributes, but attach is forced to false here and done by addView below, so the root is
        // added to the parent once.
        View root = inflater.inflate(R.layout.msgdialogfragment, parent, false);
        if (attachToParent) {
            // This calls addView on parent, so attachToParent set to true requires a non-null
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MsgDialogFragmentBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup so that, after a break, it still holds the id of the
        // view that was not found.
        int id;
        // Any failed check breaks out of this block to the throw below; reaching the return means
        // all eight required children were found.
        missingId: {
            id = R.id.allowMe;
            // findChildViewById searches below rootView and returns null when no view has the id;
            // the cast assumes the layout gives that id to a Button.
            Button allowMeButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (allowMeButton == null) {
                break missingId;
            }

            id = R.id.customMsg_container;
            LinearLayout customMsgContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (customMsgContainer == null) {
                break missingId;
            }

            id = R.id.custome_msg_button;
            Button customMsgButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (customMsgButton == null) {
                break missingId;
            }

            id = R.id.grid_msgDialog;
            RecyclerView gridMsgDialog = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (gridMsgDialog == null) {
                break missingId;
            }

            id = R.id.input_msg_box;
            EditText inputMsgBox = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (inputMsgBox == null) {
                break missingId;
            }

            id = R.id.list_msgDialog;
            RecyclerView listMsgDialog = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
            if (listMsgDialog == null) {
                break missingId;
            }

            id = R.id.msg_dismis_view;
            ImageView msgDismissView = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (msgDismissView == null) {
                break missingId;
            }

            id = R.id.simpleSwitch;
            Switch simpleSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (simpleSwitch == null) {
                break missingId;
            }

            // rootView must itself be a LinearLayout, or this cast throws ClassCastException even
            // though every child was found.
            return new MsgDialogFragmentBinding((LinearLayout) rootView, allowMeButton,
                    customMsgContainer, customMsgButton, gridMsgDialog, inputMsgBox, listMsgDialog,
                    msgDismissView, simpleSwitch);
        }
        // Example: if the layout lacks input_msg_box, the four earlier checks pass, id still holds
        // R.id.input_msg_box, and the message ends with that id's full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        // bind throws instead of returning, so callers never get a binding whose non-null fields
        // are unset.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
