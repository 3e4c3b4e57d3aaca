package multiplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dorvolio.king.MyApp;

import app.core.ErrorReporter;
import app.core.SoundPlayer;
import dialogs.BaseDialog;
import dialogs.DrawDialog;
import dialogs.GameOverDialog;
import dialogs.LoseDialog;

/**
 * Base of the offline board screens (against the computer, two players, puzzles): the level, the
 * result flags, the board background and the result dialog.
 */
public class BaseChessFragment extends Fragment {

    /** Something that shows an ad and says whether it did. */
    public interface AdController {
        boolean show();
    }

    protected String levelName = "";
    protected boolean gameFinished;
    protected boolean wonGame;
    protected boolean twoPlayerGame;
    protected AdController adController;
    protected BaseDialog resultDialog;

    /** Loads a board theme file from the boards folder as the screen's background. */
    public void applyBackgroundTheme(String themeFile) {
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + themeFile);
            if (bitmap != null) {
                setBoardBackground(bitmap);
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("BaseChessFragment", "applyBackgroundTheme: " + e.getMessage());
        }
    }

    public void setBoardBackground(Bitmap bitmap) {
    }

    /** After a won game: unlocks what the win earns. */
    protected void advanceLevelOnWin() {
    }

    /** The close button: leaves the screen. */
    public void onGameReset() {
        onExitRequested();
    }

    /** true: the next level (or puzzle); false: the same game again. */
    public void requestUpdate(boolean next) {
    }

    public void onExitRequested() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Ends the game with the result dialog: a draw (message in negativeText), a win or a loss
     * (message). Review keeps the board, next goes to the next level, replay plays again.
     */
    public void showDialogOrEnd(String message, boolean won, boolean draw, String negativeText) {
        gameFinished = true;
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (won) {
            advanceLevelOnWin();
        }
        if (resultDialog != null && resultDialog.isShowing()) {
            resultDialog.dismiss();
        }
        if (draw) {
            resultDialog = new DrawDialog(requireActivity());
            resultDialog.setNegativeText(negativeText);
        } else if (won) {
            SoundPlayer.getInstance().playWin();
            resultDialog = new GameOverDialog(requireActivity());
            resultDialog.setHideButtons(true);
        } else {
            resultDialog = new LoseDialog(requireActivity());
        }
        resultDialog.setPositiveText(message);
        resultDialog.setDismissable(false);
        resultDialog.setCloseable(false);
        resultDialog.setListener(new BaseDialog.ButtonListener() {
            @Override
            public void onPrimaryClick(View v) {
                resultDialog.dismiss();
            }

            @Override
            public void onSecondaryClick(View v) {
            }

            @Override
            public void onTertiaryClick(View v) {
                resultDialog.dismiss();
                requestUpdate(true);
            }

            @Override
            public void onExtraClick(View v) {
                resultDialog.dismiss();
                requestUpdate(false);
            }

            @Override
            public void onBackKey(int pressedKey) {
            }

            @Override
            public void onDismissAction(View view) {
            }
        });
        resultDialog.show();
    }
}
