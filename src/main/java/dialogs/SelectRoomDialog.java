/*
 * Stepper dialog for choosing a room. Minus and plus move currentIndex between minIndex and
 * maxIndex over two parallel string arrays, one of entry fees and one of win amounts, and play
 * reports both values at that index as integers. onShow picks the arrays, using the tournament
 * ones when minIndex is 2, and fills maxIndex if it is unset. Each step refreshes the texts and
 * button states through handler.post. Two checkboxes act as an exclusive 2D/3D switch that saves
 * the mode and opens the splash screen.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.chess.ui.ChessActivity;

import com.dorvolio.king.R;

import java.text.NumberFormat;
import java.util.Locale;

import app.core.BounceAnimator;
import app.core.PreferenceStore;

public class SelectRoomDialog extends Dialog implements DialogInterface.OnShowListener {

    private ValueSelectListener valueListener;
    private TextView winValueView;
    private TextView entryValueView;
    private Button minusButton;
    private Button plusButton;
    private String[] winValues;
    private String[] entryValues;
    private CheckBox twoDCheck;
    private CheckBox threeDCheck;
    /**
     * Lower bound of the stepper and, through setMinIndex, its starting position; the value 2 also
     * selects the tournament arrays in onShow.
     */
    private int minIndex = 0;
    /**
     * -1 means unset; onShow then uses the last array index.
     */
    private int maxIndex = -1;
    private int currentIndex = 0;
    /**
     * The no-argument Handler binds to the looper of the thread building the dialog, so creating
     * the dialog on the main thread keeps the posted view updates there.
     */
    private Handler handler = new Handler();
    private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            // Unchecking returns early, which also stops the setChecked(false) calls below from
            // re-entering the mode switch.
            if (!isChecked) {
                return;
            }
            switch (checkBox.getId()) {
                case R.id.checkBox2d:
                    SelectRoomDialog.this.threeDCheck.setChecked(false);
                    SelectRoomDialog.this.setThreeDEnabled(false);

                    break;
                case R.id.checkBox3d:
                    SelectRoomDialog.this.twoDCheck.setChecked(false);
                    SelectRoomDialog.this.setThreeDEnabled(true);
            }
        }
    };

    public SelectRoomDialog(@NonNull Context context) {
        super(context, R.style.dialogTheme);
    }

    private void postValueUpdate(int index) {
        Log.d("SelectRoom", "setValue: index:" + index);
        handler.post(()->updateValueTexts(index));
    }

    private void disableButton(Button button) {
        button.setEnabled(false);
        button.setBackgroundResource(R.drawable.dark_solid_circle);
    }

    private void enableButton(Button button) {
        button.setEnabled(true);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        button.setBackgroundResource(R.drawable.white_hollow_circle);
    }

    /**
     * Also moves currentIndex to the new lower bound, so the dialog opens at the lowest allowed
     * step; call it before show, since onShow reads minIndex.
     */
    public void setMinIndex(int minIndex) {
        this.minIndex = minIndex;
        currentIndex = minIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectlobby);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        twoDCheck = findViewById(R.id.checkBox2d);
        threeDCheck = findViewById(R.id.checkBox3d);
        boolean is3D = PreferenceStore.getInstance().isBoardViewMode();
        threeDCheck.setChecked(is3D);
        twoDCheck.setChecked(!is3D);
        // Listeners are attached after the initial state is applied, so restoring the saved mode
        // neither saves it again nor opens the splash screen.
        twoDCheck.setOnCheckedChangeListener(checkChangeListener);
        threeDCheck.setOnCheckedChangeListener(checkChangeListener);
        ImageView cancel = findViewById(R.id.cancle_btn_selectloby);
        cancel.setOnClickListener(this::onCancelClick);
        plusButton = findViewById(R.id.plusLobby);
        plusButton.setOnClickListener(this::onPlusClick);
        minusButton = findViewById(R.id.minusLobby);
        minusButton.setOnClickListener(this::onMinusClick);
        entryValueView = findViewById(R.id.coinEntryValue);
        winValueView = findViewById(R.id.coinWinValue);
        TextView playButton = findViewById(R.id.onPlay);
        playButton.setOnClickListener(this::onPlayButtonClick);
        setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    if (minIndex == 2) {
        //Tournament values
        winValues = getContext().getResources().getStringArray(R.array.win_array_tournament);
        entryValues = getContext().getResources().getStringArray(R.array.entry_array_tournament);
    } else {
        //Casual values
        winValues = getContext().getResources().getStringArray(R.array.winIntArray);
        entryValues = getContext().getResources().getStringArray(R.array.entryIntArray);
    }
    // With six-entry arrays and no setMaxIndex call, maxIndex becomes 5.
    if (maxIndex < 0) {
        maxIndex = winValues.length - 1;
    }
    postValueUpdate(currentIndex);
}
    private void onCancelAction(View v){
        dismiss();
    }
    private void onCancelClick(View v){
        BounceAnimator.bounceAndNotify(v,this::onCancelAction);
    }
    private void incrementIndex(View v){
        // At the bound the index stays put, but the refresh is still posted.
        if (currentIndex < maxIndex) {
            currentIndex++;
        }
        postValueUpdate(currentIndex);
    }
    private void onPlusClick(View v){
        BounceAnimator.playCircularReveal(v, this::incrementIndex);
    }
    private void decrementIndex(View v){
        if (currentIndex > minIndex) {
            currentIndex--;
        }
        postValueUpdate(currentIndex);
    }
    private void onMinusClick(View v){
        BounceAnimator.playCircularReveal(v, this::decrementIndex);
    }
    private void onPlayClick(View v){
        dismiss();
        if (valueListener != null) {
            // Both strings must parse as integers, or parseInt throws NumberFormatException after
            // the dialog has already been dismissed.
            valueListener.onValuesSelected(Integer.parseInt(entryValues[currentIndex]),
                    Integer.parseInt(winValues[currentIndex]));
        }
    }
    private void onPlayButtonClick(View v){
        BounceAnimator.bounceAndNotify(v,this::onPlayClick);
    }
    private void updateValueTexts(int index) {
        // Both buttons are re-enabled first and then disabled at a bound, so with minIndex equal
        // to maxIndex both end up disabled.
        enableButton(minusButton);
        enableButton(plusButton);
        if (index == minIndex) {
            disableButton(minusButton);
        }
        if (index == maxIndex) {
            disableButton(plusButton);
        }
        int entryValue = Integer.parseInt(entryValues[index]);
        int winValue = Integer.parseInt(winValues[index]);

        // US grouping formats 10000 as 10,000 whatever the device locale.
        entryValueView.setText(NumberFormat.getNumberInstance(Locale.US).format(entryValue));
        winValueView.setText(NumberFormat.getNumberInstance(Locale.US).format(winValue));
    }

    private void setThreeDEnabled(boolean threeD) {
        // The mode is saved before the splash screen opens, and ChessActivity's singleton must
        // exist when a box is checked.
        PreferenceStore.getInstance().setBoardViewMode(threeD);
        ChessActivity.getInstance().openSplashScreen(threeD);

    }

    public interface ValueSelectListener {
        void onValuesSelected(int entry, int win);
    }

    public void setValueListener(ValueSelectListener listener) {
        valueListener = listener;
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }
}
