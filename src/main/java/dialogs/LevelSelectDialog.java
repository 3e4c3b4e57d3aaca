/*
 * Shows six level tiles and reports the tapped level as a "levelN" string to an
 * OnLevelSelectedListener. onCreate gives each tile the shared levelClickListener. For tiles 2 to
 * 6 it applies the unlocked look only when the matching isL2 to isL6 flag of the stored
 * UserLocalGameStats is set. The click handler checks those flags again, so a tile that looks
 * locked cannot be chosen. Level 1 is treated as always open and works even when no stats are
 * stored.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dorvolio.king.R;

import model.l.UserLocalGameStats;

import app.core.BounceAnimator;
import app.core.PreferenceStore;

public class LevelSelectDialog extends Dialog {

    public interface OnLevelSelectedListener{
         void onLevelSelected(String level);
    }
    private OnLevelSelectedListener listener;
    /**
     * Written by the click handler just before the bounce so that onLevelConfirmed, which runs
     * later, reads the chosen level.
     */
    String selectedLevel = null;

    public LevelSelectDialog(@NonNull Context context) {
        super(context, R.style.dialogThemeNew);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * One listener serves all six tiles and tells them apart by view id; any other id falls to
     * default and is ignored.
     */
    private View.OnClickListener levelClickListener = new View.OnClickListener()  {

        // Dismisses first and then notifies, so the listener runs with the dialog already closed.
        private void onLevelConfirmed(View view){
            dismiss();
            if (listener != null) {
                listener.onLevelSelected(selectedLevel);
            }
        }

        @Override
        public void onClick(View vi) {

            if(getContext() == null) {
                return;
            }

            UserLocalGameStats ugs = PreferenceStore.getInstance().getUserLocalGameStats();

            // Level 1 is always available; other levels need the stats
            if(ugs == null && vi.getId() != R.id.level1) {
               return;
            }
            // Thanks to the check above, ugs is non-null whenever cases 2 to 6 run; level stays
            // null for a tile whose flag is false.
            String level = null;
            switch (vi.getId()) {
                case R.id.level1: {
                    level = "level1";
                    break;
                }
                case R.id.level2: {
                    if (ugs.isL2()) {
                        level = "level2";
                    }
                    break;
                }
                case R.id.level3: {
                    if (ugs.isL3()) {
                        level = "level3";
                    }
                    break;
                }
                case R.id.level4: {
                    if (ugs.isL4()) {
                        level = "level4";
                    }
                    break;
                }
                case R.id.level5: {
                    if (ugs.isL5()) {
                        level = "level5";
                    }
                    break;
                }
                case R.id.level6: {
                    if (ugs.isL6()) {
                        level = "level6";
                    }
                    break;
                }
                default:
                    break;
            }

            // Example: with isL3 false, a tap on level3 leaves level null, so it returns without
            // bounce or dismiss and the dialog stays open.
            if(level == null || level.isEmpty()){
                return;
            }else{
                selectedLevel = level;
                BounceAnimator.bounceAndNotify(vi,this::onLevelConfirmed);
            }
        }
    };

    /**
     * Expects child 1 to be the TextView with the requirement text and child 2 the lock; INVISIBLE
     * keeps the lock's space so the tile layout does not shift.
     */
    private void unlockLevelView(FrameLayout level){
        level.setClickable(true);
        TextView levelRequiredText = (TextView) level.getChildAt(1);
        levelRequiredText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        View levelLock = level.getChildAt(2);
        levelLock.setVisibility(View.INVISIBLE);
    }

    /**
     * Maps 2 to 6 onto isL2 to isL6; other numbers and a missing stats object leave the tile in
     * its locked look.
     */
    private void applyLevelUnlock(FrameLayout fl,int level){
        UserLocalGameStats ugs = PreferenceStore.getInstance().getUserLocalGameStats();

        if(ugs == null){
            return;
        }

        switch (level) {
            case 2: {
                if (ugs.isL2()) {
                    unlockLevelView(fl);
                }
                break;
            }
            case 3: {
                if (ugs.isL3()) {
                    unlockLevelView(fl);
                }
                break;
            }
            case 4: {
                if (ugs.isL4()) {
                    unlockLevelView(fl);
                }
                break;
            }
            case 5: {
                if (ugs.isL5()) {
                    unlockLevelView(fl);
                }
                break;
            }
            case 6: {
                if (ugs.isL6()) {
                    unlockLevelView(fl);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.levelview);

        // Back presses and outside taps are ignored, so the close button or a valid level tap is
        // the only way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ImageView close = findViewById(R.id.closeBtn_levelcomp);
        BounceAnimator.setBounceOnClick(close,this::onCloseClicked);

        // Level 1 gets the same clickable state and white text as unlockLevelView, but its lock
        // child is left as the layout sets it.
        FrameLayout levelView1 = (FrameLayout) findViewById(R.id.level1);
        levelView1.setClickable(true);
        TextView l1text = (TextView)levelView1.getChildAt(1);
        l1text.setTextColor( ContextCompat.getColor(getContext(),R.color.white));
        levelView1.setOnClickListener(levelClickListener);

        FrameLayout levelView2 = (FrameLayout) findViewById(R.id.level2);
        levelView2.setOnClickListener(levelClickListener);
        applyLevelUnlock(levelView2,2);

        FrameLayout levelView3 = (FrameLayout) findViewById(R.id.level3);
        levelView3.setOnClickListener(levelClickListener);
        applyLevelUnlock(levelView3,3);

        FrameLayout levelView4 = (FrameLayout) findViewById(R.id.level4);
        levelView4.setOnClickListener(levelClickListener);
        applyLevelUnlock(levelView4,4);

        FrameLayout levelView5 = (FrameLayout) findViewById(R.id.level5);
        levelView5.setOnClickListener(levelClickListener);
        applyLevelUnlock(levelView5,5);

        FrameLayout levelView6 = (FrameLayout) findViewById(R.id.level6);
        levelView6.setOnClickListener(levelClickListener);
        applyLevelUnlock(levelView6,6);
    }

    public void setLevelSelectedListener(OnLevelSelectedListener listener) {
        this.listener = listener;
    }
}
