/*
 * Full-width, frameless dialog fragment that shows tournament rule texts from a view binding and
 * closes from one button after a circular-reveal animation. The binding exists only between
 * onCreateView and onDestroyView. onStart then widens the window and darkens what lies behind it.
 */
package dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.databinding.TournamentRuleDialogBinding;

import app.core.BounceAnimator;

public class InfoDialogFragment extends DialogFragment{

    /**
     * Null outside the view lifecycle; clearing it in onDestroyView keeps the fragment from
     * holding a destroyed view tree.
     */
    TournamentRuleDialogBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = TournamentRuleDialogBinding.inflate(inflater,container,false);
        return  binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    /**
     * Runs after the dialog window exists, so its attributes can be changed here. A dim of 0.90
     * darkens the content behind almost to black, and only the width is forced while the height
     * stays as laid out.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.dimAmount = 0.90f;
            windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(windowParams);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets the layout's own shapes show instead of the theme's
        // panel.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        super.onViewCreated(view, savedInstanceState);
        binding.cancelRuleImageView.setOnClickListener(this::onCloseClickWrapped);
        // Each of the three rule texts scrolls on its own inside its TextView.
        binding.generalRuleText.setMovementMethod(new ScrollingMovementMethod());
        binding.joinRuleText.setMovementMethod(new ScrollingMovementMethod());
        binding.createRuleText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void onCloseClick(View v){
        dismiss();
    }

    private void onCloseClickWrapped(View v){
        BounceAnimator.playCircularReveal(v, this::onCloseClick);
    }

}
