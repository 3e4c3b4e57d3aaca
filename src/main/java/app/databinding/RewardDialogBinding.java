/*
 * Wraps the newrewarddialog layout as typed final fields: a ConstraintLayout root with one Button,
 * three ImageViews and a TextView, all required. Both inflate overloads lead to bind. bind finds
 * each child by id and either builds the holder or throws naming the first id that is absent.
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

public final class RewardDialogBinding {
    /**
     * Private and returned by getRoot; it holds the view given to bind, cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final Button btnNext;

    @NonNull
    public final ImageView imagePrize;

    @NonNull
    public final ImageView imagePrizeBg;

    @NonNull
    public final ImageView imageRibbon;

    @NonNull
    public final TextView prizeNumericValue;

    private RewardDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnNext,
                                @NonNull ImageView imagePrize, @NonNull ImageView imagePrizeBg,
                                @NonNull ImageView imageRibbon, @NonNull TextView prizeNumericValue) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.imagePrize = imagePrize;
        this.imagePrizeBg = imagePrizeBg;
        this.imageRibbon = imageRibbon;
        this.prizeNumericValue = prizeNumericValue;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RewardDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflater cannot turn the layout root's layout_ attributes into
        // LayoutParams; the caller attaches the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RewardDialogBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Attach is forced to false so that the optional addView below is the only place the root
        // joins the parent.
        View root = inflater.inflate(R.layout.newrewarddialog, parent, false);
        if (attachToParent) {
            // This calls addView on parent, so attachToParent set to true requires a non-null
            // parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RewardDialogBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up, so after a break the throw reports the missing
        // view.
        int id;
        missingId: {
            id = R.id.btn_next;
            Button btnNext = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.image_prize;
            ImageView imagePrize = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imagePrize == null) {
                break missingId;
            }

            id = R.id.image_prize_bg;
            ImageView imagePrizeBg = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imagePrizeBg == null) {
                break missingId;
            }

            id = R.id.image_ribbon;
            ImageView imageRibbon = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (imageRibbon == null) {
                break missingId;
            }

            // Example: a layout without prizeNumericValue passes the four earlier checks, and the
            // thrown message names prizeNumericValue's resource.
            id = R.id.prizeNumericValue;
            TextView prizeNumericValue = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (prizeNumericValue == null) {
                break missingId;
            }

            // The cast assumes the bound root is a ConstraintLayout; any other root type throws
            // ClassCastException after all the children are found.
            return new RewardDialogBinding((ConstraintLayout) rootView, btnNext, imagePrize,
                    imagePrizeBg, imageRibbon, prizeNumericValue);
        }
        // getResourceName turns the int id into its full resource name, which is clearer in the
        // error than the raw number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
