/*
 * Reward popup that shows a coin image over a spinning background with an amount. Its Collect
 * button reports the image's screen position to a listener before closing. setCoinText,
 * setCoinIcon and setCollectListener must come before the first show, because onCreate reads the
 * text and icon only once.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import com.dorvolio.king.R;

import app.databinding.RewardDialogBinding;

import app.core.BounceAnimator;
import app.core.ErrorReporter;

public class NewRewardDialog extends Dialog{

    RewardDialogBinding binding;
    private String coinText;
    private CoinCollectListener collectListener;
    /**
     * Default image, replaced by setCoinIcon when that is called before creation.
     */
    private int coinIcon =  R.drawable.coin_pile;

    public NewRewardDialog(@NonNull Context context) {
        super(context);
    }
    /**
     * getLocationOnScreen fills [x, y] in screen pixels while the view is still shown, so the
     * listener gets the spot the coin sits at. If the listener throws, the error is logged and the
     * dialog stays open.
     */
    private void collectCoin(){
        try {
            if (collectListener != null) {
                int[] location = new int[2];
                binding.imagePrize.getLocationOnScreen(location);
                collectListener.onCoinCollected(location);
            }
            dismiss();
        }catch (Exception e){
            String message = "onCollectCoinClick: "+e.getMessage();
            ErrorReporter.getInstance().logError("NewRewardDialog",message);
        }
    }
@Override
    protected void onCreate(Bundle savedInstanceState) {
    // Window background and dim are set before the content is laid out; 0.8 darkens the screen
    // behind.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getWindow().setDimAmount(0.8f);
    super.onCreate(savedInstanceState);
    binding = RewardDialogBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.imagePrize.setImageResource(coinIcon);
    Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
    binding.imagePrizeBg.startAnimation(rotate);
    binding.prizeNumericValue.setText(coinText);
    binding.btnNext.setOnClickListener(this::onCollectClicked);
    }

    private void collectCoinAndDismiss(View view) {
        collectCoin();
    }

    private void onCollectClicked(View view){
        BounceAnimator.playCircularReveal(view, this::collectCoinAndDismiss);
    }

    public void setCoinText(String coinText) {
        this.coinText = coinText;
    }

    public void setCollectListener(CoinCollectListener collectListener) {
        this.collectListener = collectListener;
    }

    public void setCoinIcon(int coinIcon) {
        this.coinIcon = coinIcon;
    }

    public interface CoinCollectListener{
        void onCoinCollected(int[] coinLocation);
    }
}
