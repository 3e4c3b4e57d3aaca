/*
 * Runs an offline chess game screen on Android. The fragment builds a ChessGame, configures it
 * from a SharedPreferences file chosen by player type and level, and implements GameListener so
 * the game can call back to update the board, status text, move hints, sounds and the end-of-game
 * flow. Board taps and trackball events become moves passed to processHumanMove. The game state is
 * written to prefs as a letter-encoded string on pause and to the instance bundle through
 * GameStateCodec, and onViewCreated restores it. That restore depends on applyLevelBundle,
 * bindViews, game creation and initGameFromPrefs running in that order. MoveListBuilder turns the
 * game's token callbacks into styled move-list text.
 */
package multiplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.chess.ui.ChessActivity;

import app.core.AppHelper;
import app.core.BounceAnimator;
import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.SoundPlayer;
import app.core.ThemeFiles;

import app.databinding.OnlineChessBinding;

import app.viewmodel.SettingsViewModel;

import boards.Chess3dBoardPlay;
import boards.ChessBoardView;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;

import dialogs.SettingsDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.TreeMap;

import model.l.UserLocalGameStats;

import gui.ColorPalette;
import gui.EngineConfig;
import gui.EngineInfoReader;
import gui.EngineOptions;
import gui.GameListener;
import gui.GameStateCodec;
import gui.PgnOptions;
import gui.PlayerMode;
import gui.VoiceAnnouncer;

import book.BookOptions;

import gamelogic.ChessGame;
import chess.Move;
import gamelogic.PgnToken;
import chess.Position;
import chess.SquareNames;
import gamelogic.ThinkingListener;
import gamelogic.TimeControl;

/**
 * Most flags below are set to fixed values in initGameFromPrefs rather than read from prefs. The
 * game field is replaced in onViewCreated, so the listener callbacks and button handlers that use
 * game assume the view has been created.
 */
public class OfflineGameFragment extends BaseChessFragment implements GameListener {
    protected ChessGame game = null;
    private HintMode hintMode = HintMode.OFF;
    private final int MODE_HUMAN = 0, MODE_ENGINE = 1, MODE_BOTH = 2;
    /**
     * engineReadyFlag and autoMove are returned to the game through isEngineReady and isAutoMove,
     * and initGameFromPrefs sets both to false.
     */
    private boolean engineReadyFlag, autoMove, boardInitialized;
    private boolean hasPlayerName, autoFlip, boardFlipped, showThinking;
    /**
     * Set to 1 by initGameFromPrefs, where a local of the same name feeds PlayerMode instead. Of
     * the shown methods, only updateMoveHints reads this field.
     */
    private int gameMode;
    private float moveDelay;
    private PlayerMode gameType;
    /**
     * Shared with the ChessGame created in onViewCreated, which reports move-list tokens to it.
     * initGameFromPrefs clears it, so it must exist before that call.
     */
    private MoveListBuilder thinkingTextBuilder;
    private String playerName;
    private long lastThinkingTime;
    /**
     * Used only for the instance-state bundle. The prefs copy of the game uses
     * encodeBytesToLetters and decodeLetterBytes instead.
     */
    private GameStateCodec stateCodec;
    private BookOptions bookOptions = new BookOptions();
    private PgnOptions pgnOptions = new PgnOptions();
    private EngineOptions engineOptions = new EngineOptions();
    private boolean hintRequested = false;
    private int numPv;
    private boolean showStats;
    private boolean showMoveHints;
    private boolean bookEnabled;
    private boolean analysisMode;
    private boolean puzzleActive;
    /**
     * Delay between automatic steps while hintMode is FORWARD or BACKWARD. initGameFromPrefs sets
     * it to 5000 ms, and zero would stop any step from being scheduled.
     */
    private int refreshDelayMs;
    private boolean isResumed = false;
    private boolean exitAfterUpdate = false;
    private String moveAnnounceType;
    private boolean playAsWhite = false;
    private boolean marquee;
    private boolean firstLoad;
    private boolean viewReady;
    private boolean showVariant;
    private boolean showEvals;
    private VoiceAnnouncer speech;
    protected Chess3dBoardPlay board;
    private MediaPlayer moveSound;
    private int boardSize;
    private int timeControl;
    private int timeIncrement;
    private int movesPerSession;
    /**
     * Spinner shown by onHintClicked while a hint is pending and hidden again by endHint.
     */
    ProgressBar hintProgress;
    /**
     * Start of the current timing segment for trackPlayTime; onViewCreated resets it once the game
     * is started.
     */
    private long turnStartTime;
    private boolean bookPlay;
    private Bitmap backgroundBitmap;
    private SharedPreferences prefs;
    OnlineChessBinding binding;
    private boolean needsRedraw;
    /**
     * Text drawn into the perspective banner by createBannerBitmap; applyLevelBundle replaces it
     * with the localized level name.
     */
    String levelLabel = "Easy Level";
    /**
     * Blocks a second hint request until endHint runs after the next move redraw or highlight.
     */
    private boolean hintInProgress = false;
    /**
     * Holds the new-game dialog so dismissExitDialog and onDestroy can close it.
     */
    private Dialog gameExitDialog;
    /**
     * Total milliseconds added up by trackPlayTime for this fragment instance, starting from zero.
     * It is stored in prefs, and updateLeaderboard submits that stored value as the score.
     */
    private long totalPlayTime;
    private SettingsViewModel viewModel;

    /**
     * Turns the level argument into an engine strength, a time-control value in milliseconds and a
     * display label, then writes them to prefs so that initGameFromPrefs picks them up.
     */
    private void applyLevelBundle(Bundle args) {
        int strength = 20;
        int lm = 50000;
        // args must contain a "level" string, since each branch calls equals on it. For example,
        // level5 gives strength 500, a time of 80000 ms and the level_5 label.
        if (args.getString("level").equals("level1")) {
            levelName = "level1";
            levelLabel = getString(R.string.level_1);
        } else if (args.getString("level").equals("level2")) {
            levelName = "level2";
            strength = 30;
            levelLabel = getString(R.string.level_2);
        } else if (args.getString("level").equals("level3")) {
            levelName = "level3";
            strength = 50;
            levelLabel = getString(R.string.level_3);
        } else if (args.getString("level").equals("level4")) {
            levelName = "level4";
            strength = 190;
            levelLabel = getString(R.string.level_4);
        } else if (args.getString("level").equals("level5")) {
            levelName = "level5";
            strength = 500;
            lm = 80000;
            levelLabel = getString(R.string.level_5);
        } else if (args.getString("level").equals("level6")) {
            levelName = "level6";
            strength = 900;
            lm = 110000;
            levelLabel = getString(R.string.level_6);
        } else {
            // An unrecognized level keeps strength 20 but stores a time control of 0 and leaves
            // levelName and levelLabel unchanged.
            lm = 0;
        }

        levelLabel = "" + levelLabel;
        // createBannerBitmap draws levelLabel rather than its argument, so the label has to be
        // assigned above before this call.
        setBackgroundImage("");

        // strength is stored as an int (read with getInt), and timeControl as a string (read
        // through getIntPref). commit writes synchronously, so the prefs read in the following
        // initGameFromPrefs see these values. moveAnnounceType follows the global sound switch.
        SharedPreferences.Editor ed = prefs.edit();
        if (PreferenceStore.getInstance().isSoundOn()) {
            ed.putString("moveAnnounceType", "sound");
        } else {
            ed.putString("moveAnnounceType", "off");
        }
        ed.putInt("strength", strength);
        ed.putString("timeControl", "" + lm);
        ed.commit();
    }

    /**
     * Warps a bitmap into a trapezoid for a perspective look. setPolyToPoly maps a source quad
     * whose bottom corners sit width/50 outside the image onto the plain rectangle.
     */
    public static Bitmap skewBitmap(Bitmap input) {
        Matrix matrix = new Matrix();
        // Integer division is used here. For a 1000-pixel-wide input, the bottom corners at x =
        // -20 and 1020 map to 0 and 1000, so the bottom edge is squeezed by about 4% relative to
        // the top. createBitmap then sizes the result to the transformed bounds.
        matrix.setPolyToPoly(new float[]{0, 0, input.getWidth(), 0, input.getWidth() + input.getWidth() / 50, input.getHeight(), 0 - input.getWidth() / 50, input.getHeight()}, 0, new float[]{0, 0, input.getWidth(), 0, input.getWidth(), input.getHeight(), 0, input.getHeight()}, 0, 4);
        return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
    }

    /**
     * Scores how well the header name n1 matches n2, from 6 down to 0; the first test that passes
     * decides. For example, ("playerName", "playerName") gives 6, ("PLAYERNAME", "playerName")
     * gives 5, ("playerName2", "playerName") gives 4, and a null n1 gives 0.
     */
    private final int scoreNameMatch(String n1, String n2) {
        if (n1 == null) {
            return 0;
        }
        String ln1 = n1.toLowerCase(Locale.US);
        String ln2 = n2.toLowerCase(Locale.US);
        // Case-sensitive tests rank above their lower-case versions, and equality ranks above
        // prefix, which ranks above substring. Lower-casing uses Locale.US so the result does not
        // depend on the device language.
        if (n1.equals(n2)) {
            return 6;
        } else if (ln1.equals(ln2)) {
            return 5;
        } else if (n1.startsWith(n2)) {
            return 4;
        } else if (ln1.startsWith(ln2)) {
            return 3;
        } else if (n1.contains(n2)) {
            return 2;
        } else if (ln1.contains(ln2)) {
            return 1;
        }
        return 0;
    }

    /**
     * Shows a list dialog of the four promotion pieces and returns it, already showing, to
     * onPromotionRequested for storage in promoteDialog.
     */
    private final Dialog createPromotionDialog() {
        CharSequence[] items = new CharSequence[]{getString(R.string.queen), getString(R.string.rook), getString(R.string.bishop), getString(R.string.knight)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.promote_pawn_to);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which is the list index, so 0 to 3 follow the items order: queen, rook, bishop,
                // knight.
                game.applyPromotion(which);
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Sets up the board, game and option objects with mostly fixed values plus a few prefs. It
     * needs game, board, binding and thinkingTextBuilder to exist, which onViewCreated arranges
     * before calling it, and it is called again from onSetupComplete after a level change.
     */
    private final void initGameFromPrefs() {
        String newName;
        Bundle bun = getArguments();
        // Fragment arguments override the default "computer" playerType and the side chosen in
        // onCreate.
        if (bun != null && bun.containsKey("playertype")) {
            playerType = bun.getString("playertype");
            ChessActivity.isPlayingWhite = bun.getBoolean("isPlayAsWhite", true);
        }

        // The computer and puzzles player types map the human's side to mode 1 when playing white
        // and mode 2 when playing black. A playerType matching none of the branches keeps mode 0.
        // The chosen mode becomes the PlayerMode handed to newGame.
        int gameMode = 0;
        if (playerType.equalsIgnoreCase("")) {
            gameMode = 3;
            board.setRotate(true);
        } else if (playerType.equalsIgnoreCase("computer")) {
            if (!ChessActivity.isPlayingWhite) {
                gameMode = 2;
            } else {
                gameMode = 1;
            }
        } else if (Objects.equals(playerType, "puzzles")) {
            if (!ChessActivity.isPlayingWhite) {
                gameMode = 2;
            } else {
                gameMode = 1;
            }
        }
        Log.i("", "mode:" + gameMode);
        gameType = new PlayerMode(gameMode);

        // playerName starts as null, so the first call sees changed as true and updateBoardFlip
        // runs the header-name matching. A later call from onSetupComplete sees the same name and
        // skips it.
        newName = "playerName";
        boolean changed = !newName.equals(playerName);
        playerName = newName;
        boardFlipped = false;
        autoFlip = false;
        hasPlayerName = true;
        updateBoardFlip(changed);

        board.setDrawSquareLabels(false);
        board.legalMoveMode = false;
        board.oneTouchMoves = getIntPref("squareSelectType", 0) == 1;
        board.keepSelection = true;
        board.setBlindMode(false);
        showThinking = false;
        showStats = true;
        bookPlay = bookPlay;
        // numPV is read as an int pref, defaulting to 1, and sets how many principal variations
        // the game reports in thinking info.
        numPv = prefs.getInt("numPV", 1);
        game.setMultiPVMode(numPv);
        engineReadyFlag = false;

        showMoveHints = false;
        // Assigns the field, not the local gameMode above. Only the field is read later, by
        // updateMoveHints.
        this.gameMode = 1;
        String engineName = prefs.getString("engine", "stockfish");
        int strength = prefs.getInt("strength", 800);

        // setEngine must come before applyEngineSettings so the game applies the chosen engine
        // name and strength. Strength falls back to 800 when applyLevelBundle has not stored one.
        setEngine(engineName, strength);
        autoMove = false;
        game.applyEngineSettings();
        // These values are stored as strings and parsed by getIntPref. writeDefaultPrefs seeds
        // them when a prefs file is new, and applyLevelBundle overwrites timeControl for computer
        // games.
        timeControl = getIntPref("timeControl", 120000);
        movesPerSession = getIntPref("movesPerSession", 60);
        timeIncrement = getIntPref("timeIncrement", 0);
        refreshDelayMs = 5000;
        moveDelay = 2;
        analysisMode = false;
        bookEnabled = true;
        showEvals = false;
        EngineConfig.applyPrefs(getActivity(), prefs);
        hintRequested = false;
        setKeepScreenOn(false);
        applyLanguage(prefs.getString("language", "default"));
        int fontSize = getIntPref("fontSize", 12);

        // In portrait the status text size is capped at 16. For example, a stored fontSize of 20
        // becomes 16 in portrait and stays 20 in landscape.
        int textSize = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? Math.min(fontSize, 16) : fontSize;
        binding.statusText.setTextSize(textSize);

        moveAnnounceType = prefs.getString("moveAnnounceType", "off");

        initSpeech();
        firstLoad = false;
        viewReady = true;
        marquee = true;
        applyTitleTruncation();

        boardInitialized = false;

        bookOptions.path = "";
        bookOptions.maxLength = 1000000;
        bookOptions.preferMainLines = false;
        bookOptions.tournamentMode = false;
        // Maps the 0 to 1000 slider value onto a randomness factor centered on zero: 500 gives 0,
        // 1000 gives 3.0 and 0 gives -3.0.
        bookOptions.random = (prefs.getInt("bookRandom", 500) - 500) * 0.006;
        // Must run after game exists, because applyBookConfig hands the options straight to the
        // game.
        applyBookConfig();

        engineOptions.hashMB = getIntPref("hashMB", 16);
        engineOptions.hints = prefs.getBoolean("tbHints", false);
        engineOptions.hintsEdit = prefs.getBoolean("tbHintsEdit", false);
        engineOptions.rootProbe = prefs.getBoolean("tbRootProbe", true);
        engineOptions.engineProbe = prefs.getBoolean("tbEngineProbe", true);
        engineOptions.gtbPath = prefs.getString("", "").trim();
        engineOptions.gtbPathNet = prefs.getString("gtbPathNet", "").trim();

        engineOptions.rtbPath = prefs.getString("", "").trim();
        engineOptions.rtbPathNet = prefs.getString("rtbPathNet", "").trim();
        // false keeps the engine's hash table; the engine name is refreshed from prefs before the
        // options are sent.
        refreshEngineOptions(false);
        updateSquareDecorations(board.getSelectedSquare());
        updateMoveHints();
        pgnOptions.view.variations = true;
        pgnOptions.view.comments = true;
        pgnOptions.view.nag = true;
        pgnOptions.view.headers = false;
        // The old piece type is captured before it is overwritten so prefsChanged can be told
        // whether the notation changed.
        int prevPieceType = pgnOptions.view.pieceType;
        pgnOptions.view.pieceType = getIntPref("viewPieceType", 1);
        showVariant = false;
        pgnOptions.imp.variations = true;
        pgnOptions.imp.comments = true;
        pgnOptions.imp.nag = true;
        pgnOptions.exp.variations = true;
        pgnOptions.exp.comments = true;
        pgnOptions.exp.nag = true;
        pgnOptions.exp.playerAction = false;
        pgnOptions.exp.clockInfo = false;

        // Colors are read into the shared palette before the board is refreshed and before
        // MoveListBuilder later looks up palette entries 6 and 17.
        ColorPalette.instance().readColors(prefs);
        this.board.refreshBoard();
        setupLayout(getView());
        thinkingTextBuilder.clear();
        setPieceNames(pgnOptions.view.pieceType);
        game.prefsChanged(prevPieceType != pgnOptions.view.pieceType);
        onModeChanged(pgnOptions.view.pieceType == 2, fontSize);
        needsRedraw = false;
    }

    /**
     * Decides whether the board is drawn from Black's side. It combines a name match against the
     * game headers, the auto-flip rules and the side the human plays.
     */
    private final void updateBoardFlip(boolean forceChange) {
        boolean oldFlip = boardFlipped;
        if (hasPlayerName && forceChange && game != null) {
            TreeMap<String, String> tags = new TreeMap<>();
            game.getHeaders(tags);
            int n1 = scoreNameMatch(tags.get("White"), playerName);
            int n2 = scoreNameMatch(tags.get("Black"), playerName);
            // The side whose header name matches playerName better is put at the bottom. For
            // example, if the board is not flipped and White scores 0 while Black scores 6, it
            // flips, and the new state is saved under boardFlipped.
            if (oldFlip && n1 > n2 || (!oldFlip && n1 < n2)) {
                oldFlip = !oldFlip;
                boardFlipped = oldFlip;
                saveBooleanPref("boardFlipped", oldFlip);
            }
        }
        // initGameFromPrefs sets autoFlip to false, so from there this block is skipped. When it
        // is on, it follows the side to move, except when only one side is human.
        if (autoFlip) {
            if (gameType.analysisMode()) {
                oldFlip = !board.position.whiteMove;
            } else if (gameType.playerWhite() && gameType.playerBlack()) {
                oldFlip = !board.position.whiteMove;
            } else if (gameType.playerWhite()) {
                oldFlip = false;
            } else if (gameType.playerBlack()) {
                oldFlip = true;
            } else {
                oldFlip = !board.position.whiteMove;
            }
        }
        // Playing black forces a flipped board whatever the checks above decided.
        boolean flip = oldFlip || !ChessActivity.isPlayingWhite;
        board.setFlipped(flip);
    }

    /**
     * Sends the game a copy of bookOptions in which an empty path is replaced by "internal:", so
     * the stored options keep their own path.
     */
    private final void applyBookConfig() {
        BookOptions newOptions = new BookOptions(bookOptions);
        if (newOptions.path.isEmpty()) {
            newOptions.path = "internal:";
        }
        if (!newOptions.path.endsWith(":") && !newOptions.path.startsWith(File.separator)) {
            File dir = Environment.getExternalStorageDirectory();
        }
        game.setBookOptions(newOptions);
    }

    /**
     * Uses commit, so the value is on disk when the method returns.
     */
    private final void saveBooleanPref(String name, boolean value) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(name, value);
        ed.commit();
    }

    /**
     * Does nothing until binding exists. The banner is built only when playAsWhite is set, because
     * onViewCreated loads backgroundBitmap and computes boardSize only in that case.
     */
    private final void setBackgroundImage(String text) {
        if (binding == null) return;

        if (playAsWhite) {
            binding.frontImg.setBackground(new BitmapDrawable(getResources(), skewBitmap(createBannerBitmap(text))));
        }
    }

    /**
     * Installs the shared touchListener and a trackball listener on the board; it returns quietly
     * when bindViews has not yet assigned board.
     */
    private void attachBoardListeners() {
        if (board == null) return;

        board.setOnTouchListener(touchListener);
        board.setOnTrackballListener(new ChessBoardView.TrackballListener() {
            @Override
            public void onTrackballEvent(MotionEvent event) {
                // Trackball input is ignored unless it is the human's turn. A completed move stops
                // any automatic stepping before it is sent to the game.
                if (!game.humansTurn()) {
                    return;
                }
                Move move = board.handleTrackballEvent(event);
                if (move != null) {
                    setHintMode(HintMode.OFF);
                    game.processHumanMove(move);
                }
                updateSquareDecorations(board.getSelectedSquare());
            }
        });
    }

    /**
     * Clears the board's square decorations unless the hints option is on and a square is
     * selected; in that case the current decorations stay.
     */
    private final void updateSquareDecorations(int focus) {
        if (engineOptions.hints && focus >= 0) {
            return;
        }
        board.setSquareDecorations(null);
    }

    /**
     * Refreshes the networkEngine name from prefs, then passes a new EngineOptions built from the
     * field, and clearHash decides whether the engine's hash is cleared. Clearing positionPending
     * marks that options have been sent since onViewCreated set it.
     */
    private final void refreshEngineOptions(boolean clearHash) {
        updateEngineName();
        game.setEngineOptions(new EngineOptions(this.engineOptions), clearHash);
        positionPending = false;
    }

    /**
     * supportsCuckooEngine returns false, so any name other than the two accepted ones is replaced
     * by the default engine name before the strength is applied.
     */
    private final void setEngine(String name, int strength) {
        if (!supportsCuckooEngine() && !"stockfish".equals(name) && !"cuckoochess".equals(name)) {
            name = "stockfish";
        }
        game.setEngineStrength(name, strength);
        logEngineStrength(name, strength);
    }

    private final void logEngineStrength(String name, int strength) {
        ChessGame g = game;
        boolean remote = g != null && g.usesRemoteEngine();
        if (strength < 1000 && !remote) {
            String levels = "";
            String groups = "";
            int index = strength / 10;
            String level = String.format(Locale.US, levels, groups, index);
        }
    }

    /**
     * "default" takes the system locale; any other value is treated as a language code.
     */
    private final void applyLanguage(String language) {
        Locale newLocale;
        if (language.equals("default")) {
            newLocale = Resources.getSystem().getConfiguration().locale;
        } else {
            newLocale = new Locale(language);
        }
        // Only the language is compared. When it differs, the app resources and the JVM default
        // locale are switched, so later getString calls return text in the new language.
        if (!newLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            config.locale = newLocale;
            res.updateConfiguration(config, res.getDisplayMetrics());
            Locale.setDefault(newLocale);
        }
    }

    /**
     * Sets the piece letters that SquareNames uses for move text. Any type other than 2 uses the
     * localized piece_names resource, and it runs before game.prefsChanged in initGameFromPrefs.
     */
    private final void setPieceNames(int pieceType) {
        if (pieceType == 2) {
            SquareNames.setPieceNames("");
        } else {
            SquareNames.setPieceNames(getString(R.string.piece_names));
        }
    }

    /**
     * Builds the move-list text from the token stream that ChessGame reports. Each token's integer
     * type decides what is appended, and depth, line-start and indentation state carry over
     * between calls. Move tokens remember their text ranges so onActiveMove can highlight the
     * current move.
     */
    static class MoveListBuilder implements ThinkingListener.ThinkingCallback {
        /**
         * Reassigned, not cleared, by clear(), so a view still holding the previous instance keeps
         * showing the old text.
         */
        private SpannableStringBuilder text = new SpannableStringBuilder();
        /**
         * Keyed by character offset: a move's start offset maps to its token and its end offset
         * maps to null, marking where that move's text ends.
         */
        private TreeMap<Integer, PgnToken.PgnTokenType> spanMap = new TreeMap<>();
        /**
         * The previous token's type, starting at 11 so the first token is not treated as following
         * a header-closing line or an opening parenthesis.
         */
        private int lastTokenType = 11;
        /**
         * Current variation nesting depth: case 6 raises it and case 7 lowers it. Zero means the
         * main line.
         */
        int depth = 0;
        /**
         * True when nothing has been written since the last line break.
         */
        boolean atLineStart = true;
        PgnToken.PgnTokenType activeMove = null;
        int activeStart = 0;
        /**
         * Despite its name, keeps the largest start offset of any move token added.
         */
        int maxSpanEnd = 0;
        /**
         * Text range of each move token, used by onActiveMove for highlighting.
         */
        HashMap<PgnToken.PgnTokenType, TextRange> moveSpans;
        boolean ended = false;
        int lineStart = 0;
        int indentLevel = 0;
        /**
         * Set when a main-line move lands on the current line; flushLine then makes that line
         * bold.
         */
        boolean boldNext = false;
        /**
         * Set after a closing parenthesis so that the line break waits for the next token.
         * Consecutive closing parentheses therefore stay on one line.
         */
        boolean pendingNewline = false;
        /**
         * The span currently marking the active move; onActiveMove removes it before setting a new
         * one.
         */
        BackgroundColorSpan highlightSpan = new BackgroundColorSpan(Color.GRAY);
        OfflineGameFragment owner;
        PgnOptions pgnOptions;

        private static class TextRange {
            int start;
            int end;

            TextRange(int start, int end) {
                this.start = start;
                this.end = end;
            }
        }

        /**
         * Records the start and end offsets of a token's text in spanMap. Equal offsets from
         * adjacent moves overwrite earlier entries.
         */
        private void recordSpan(PgnToken.PgnTokenType tokenType, int start, int end) {
            spanMap.put(start, tokenType);
            spanMap.put(end, null);
        }

        MoveListBuilder(OfflineGameFragment owner, PgnOptions pgnOptions) {
            this.owner = owner;
            this.moveSpans = new HashMap<>();
            this.pgnOptions = pgnOptions;
        }

        /**
         * Appends text for one token. The type codes are handled in the switch below, and
         * lastTokenType is updated at the end so the next call can choose its spacing and line
         * breaks.
         */
        @Override
        public void onToken(PgnToken.PgnTokenType tokenType, int type, String value) {
            // After a "]\n" token, any token other than another '[' ends the header block. With
            // headers shown, a further line break leaves a blank line; with headers hidden, all
            // text so far is thrown away.
            if (lastTokenType == 5 && type != 4) {
                if (pgnOptions.view.headers) {
                    atLineStart = false;
                    newLine();
                } else {
                    text.clear();
                    boldNext = false;
                }
            }
            // A deferred break from a closing parenthesis is applied before any token except
            // another closing one.
            if (pendingNewline && type != 7) {
                newLine();
                pendingNewline = false;
            }
            switch (type) {
                case 4:
                    text.append('[');
                    atLineStart = false;
                    break;
                // Closes a bracketed line with its own newline but leaves atLineStart false, so
                // flushLine still treats the line as unfinished.
                case 5:
                    text.append("]\n");
                    atLineStart = false;
                    break;
                case 0:
                    text.append(" \"");
                    text.append(value);
                    text.append('"');
                    break;
                case 3:
                    text.append(" *");
                    atLineStart = false;
                    break;
                case 2:
                    text.append('.');
                    atLineStart = false;
                    break;
                // Closing a variation lowers depth at once, but the line break is deferred through
                // pendingNewline.
                case 7:
                    text.append(')');
                    depth--;
                    pendingNewline = true;
                    break;
                // Opening a variation starts a new line at the deeper level. When already at a
                // line start, the pending line's indent is raised directly, because flushLine
                // skips empty lines.
                case 6:
                    depth++;
                    if (atLineStart) {
                        indentLevel = indentLevel + 1;
                    }
                    newLine();
                    text.append('(');
                    atLineStart = false;
                    break;
                // value must be a decimal string; Integer.parseInt throws on anything else, and
                // the exception propagates to the caller.
                case 8:
                    text.append(PgnToken.PgnTokenType.nagStr(Integer.parseInt(value)));
                    atLineStart = false;
                    break;
                // The end token flushes the last line without a trailing newline and marks the
                // text complete for isComplete.
                case 11:
                    flushLine(true);
                    ended = true;
                    break;
                // Plain tokens get a separating space unless they directly follow '(' or the
                // header-closing line, or start a line.
                case 1:
                    if (lastTokenType != 6 && lastTokenType != 5 && !atLineStart) {
                        text.append(' ');
                    }
                    text.append(value);
                    atLineStart = false;
                    break;
                // Move tokens are recorded by range so they can be highlighted. No space is added
                // right after '[' or the header-closing line.
                case 9:
                    if (lastTokenType != 5 && lastTokenType != 4 && !atLineStart) {
                        text.append(' ');
                    }
                    int start = text.length();
                    text.append(value);
                    int end = text.length();
                    moveSpans.put(tokenType, new TextRange(start, end));
                    recordSpan(tokenType, start, end);
                    if (maxSpanEnd < start) {
                        maxSpanEnd = start;
                    }
                    atLineStart = false;
                    // Only moves at depth 0 make the line bold, so variation lines stay in normal
                    // weight.
                    if (depth == 0) {
                        boldNext = true;
                    }
                    break;
                // At depth 0 this text goes on its own line. depth is raised by one around newLine
                // so flushLine sets the next line's indent to 1 (15 px); the newLine after the
                // text restores indent 0.
                case 10:
                    if (lastTokenType != 5) {
                        if (depth == 0) {
                            depth++;
                            newLine();
                            depth--;
                        } else if (lastTokenType != 6 && !atLineStart) {
                            text.append(' ');
                        }
                    }
                    int start1 = text.length();
                    // replaceAll with an empty pattern inserts a space between every character and
                    // at both ends; trim then drops the outer two. For example, "ab" becomes "a
                    // b".
                    text.append(value.replaceAll("", " ").trim());
                    int end1 = text.length();
                    int color = ColorPalette.instance().getColor(17);
                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text appended later does not
                    // inherit this color. Palette entry 17 supplies the color.
                    text.setSpan(new ForegroundColorSpan(color), start1, end1, 33);

                    atLineStart = false;
                    // At depth 0 the line is closed straight away, so the next main-line token
                    // starts fresh.
                    if (depth == 0) {
                        newLine();
                    }
                    break;
            }
            lastTokenType = type;
        }

        /**
         * Moves the highlight to the given token's text. A token without its own range falls back
         * to its parent's range, and with neither found, no highlight remains and activeStart
         * resets to 0.
         */
        @Override
        public void onActiveMove(PgnToken.PgnTokenType tokenType) {
            text.removeSpan(highlightSpan);
            TextRange range = moveSpans.get(tokenType);
            if (range == null && tokenType != null && tokenType.getParent() != null) {
                range = moveSpans.get(tokenType.getParent());
            }
            if (range != null) {
                int color = ColorPalette.instance().getColor(6);
                highlightSpan = new BackgroundColorSpan(color);
                // The new span is created with the color of palette entry 6, and its start offset
                // is kept in activeStart.
                text.setSpan(highlightSpan, range.start, range.end, 33);
                activeStart = range.start;
            } else {
                activeStart = 0;
            }
            activeMove = tokenType;
        }

        /**
         * Restores every field to its starting value so the next token stream is laid out from
         * scratch; lastTokenType goes back to 11 as in the constructor.
         */
        @Override
        public void clear() {
            text = new SpannableStringBuilder();
            spanMap.clear();
            lastTokenType = 11;
            depth = 0;
            atLineStart = true;
            activeMove = null;
            activeStart = 0;
            maxSpanEnd = 0;
            moveSpans.clear();
            lineStart = 0;
            indentLevel = 0;
            boldNext = false;
            pendingNewline = false;
            ended = false;
        }

        /**
         * Closes the current line by styling it from lineStart to the end of the text. Nothing is
         * styled or appended if the line is empty, but atLineStart is set in either case.
         */
        private final void flushLine(boolean isLastLine) {
            if (!atLineStart) {
                // Each nesting level indents the line by 15 px of leading margin; for example, a
                // variation at depth 2 gets 30 px.
                if (indentLevel > 0) {
                    int end = text.length();
                    int indent = indentLevel * 15;
                    LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(indent);
                    text.setSpan(span, lineStart, end, 33);
                }
                // StyleSpan(1) is Typeface.BOLD.
                if (boldNext) {
                    int end = text.length();
                    text.setSpan(new StyleSpan(1), lineStart, end, 33);
                }
                // The final line gets no trailing newline, so the text does not end with an empty
                // line.
                if (!isLastLine) {
                    text.append('\n');
                }
                // The next line starts here and takes its indent from the depth in effect when
                // this line closed.
                lineStart = text.length();
                indentLevel = depth;
                boldNext = false;
            }
            atLineStart = true;
        }

        private final void newLine() {
            flushLine(false);
        }

        /**
         * True once the end token (type 11) has been handled, until clear() is called.
         */
        @Override
        public boolean isComplete() {
            return ended;
        }
    }

    // Encodes each byte as two letters 'A'..'P', high nibble first.
    private final String encodeBytesToLetters(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(32 * 1024);
        for (int x : bytes) {
            // Java bytes are signed, so -1 becomes 255 here and encodes as "PP"; 0x3C encodes as
            // "DM".
            if (x < 0)
                x += 256;
            int hi = x / 16;
            int lo = x & 15;
            sb.append((char) ('A' + hi));
            sb.append((char) ('A' + lo));
        }
        return sb.toString();
    }

    /**
     * With true, starts a new timing segment. With false, adds the time since the segment started
     * to totalPlayTime, starts a new segment and stores the total. onGameStatus calls it with true
     * on the human's turn and with false on the computer's turn or a win.
     */
    private void trackPlayTime(boolean isStart) {
        if (isStart) {
            turnStartTime = System.currentTimeMillis();
        } else {
            // For example, a segment started 42000 ms ago adds 42000 to the total, and the stamp
            // is reset so that time is not counted twice.
            totalPlayTime += (System.currentTimeMillis() - turnStartTime);
            turnStartTime = System.currentTimeMillis();
            prefs.edit().putLong("starttimeinmiliessss", totalPlayTime).apply();
        }
    }

    /**
     * Builds the networkEngine label from the engine info for the "engine" pref. A list with at
     * least three entries yields entry1 + ":" + entry2; a shorter list or an IOException leaves it
     * empty.
     */
    private final void updateEngineName() {
        String engine = "";
        try {
            String componentId = prefs.getString("engine", "stockfish");
            String[] nickNameList = EngineInfoReader.read(componentId);
            if (nickNameList.length >= 3) {
                engine = nickNameList[1] + ":" + nickNameList[2];
            }
        } catch (IOException iOException) {
        }
        engineOptions.networkEngine = engine;
    }

    private final void applyTitleTruncation() {
        TextUtils.TruncateAt title;
        if (marquee) {
            title = TextUtils.TruncateAt.MARQUEE;
        } else {
            title = TextUtils.TruncateAt.END;
        }
    }

    private void dismissExitDialog() {
        if (gameExitDialog != null && gameExitDialog.isShowing()) {
            gameExitDialog.dismiss();
        }
    }

    /**
     * Needs an attached activity, since it changes the activity window flags. initGameFromPrefs
     * and onViewCreated both call it with false.
     */
    private final synchronized void setKeepScreenOn(boolean flag) {
        if (flag) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Decides whether the restored game continues or a fresh one starts. The flag is set by
     * setStatusText when a game ends and by onExitRequested when it is finished.
     */
    private void checkRestartSession() {
        boolean restartLast = prefs.getBoolean("isRestartNextTime3d", false);
        // Pausing and then resuming the GUI before starting makes sure the game is not left in the
        // paused state set by onPause.
        game.setGuiPaused(true);
        game.setGuiPaused(false);
        // The flag is cleared before the restart, so only one launch after a finished game starts
        // fresh.
        if (restartLast) {
            setRestartNextTime(false);
            restartGame(2);
        } else {
            // continue from last play
            game.startGame();
        }
    }

    /**
     * The settings getIntPref reads, with the defaults its callers pass, written once into a new prefs file.
     */
    private void writeDefaultPrefs() {
        String[] keys = {"squareSelectType", "timeControl", "movesPerSession", "timeIncrement", "fontSize", "hashMB", "viewPieceType"};
        int[] values = {0, 120000, 60, 0, 12, 16, 1};
        SharedPreferences.Editor ed = prefs.edit();
        for (int i = 0; i < keys.length; i++) {
            if (!prefs.contains(keys[i])) {
                ed.putString(keys[i], String.valueOf(values[i]));
            }
        }
        ed.commit();
    }

    /**
     * Reads an integer setting that is stored as a string, as writeDefaultPrefs and
     * applyLevelBundle store them. A stored value that is not a number makes Integer.parseInt
     * throw NumberFormatException.
     */
    private final int getIntPref(String name, int def) {
        String value = prefs.getString(name, String.format(Locale.US, "", def));
        return Integer.parseInt(value);
    }

    /**
     * Sets the bitmap as the background of the main container. It does nothing when the view or
     * the container is missing.
     */
    @Override
    public void setBoardBackground(Bitmap bitmap) {
        View root = getView();
        if (root != null) {
            View bgContainer = root.findViewById(R.id.mainbgContainer);
            if (bgContainer != null) {
                bgContainer.setBackground(new BitmapDrawable(getResources(), bitmap));
            }
        }
    }

    /**
     * Called at the end of onMoveApplied for each human move that passes its checks. It does
     * nothing here, and subclasses can override it.
     */
    protected void onMovePlayed() {
    }

    /**
     * After a human win, unlocks the next level in the stored stats, advances levelName, unlocks
     * the matching achievement and submits the leaderboard score. It requires an attached activity
     * and a finished game.
     */
    @Override
    protected void advanceLevelOnWin() {
        if (getActivity() != null && gameFinished) {
            if (humanWon && wonGame) {
                UserLocalGameStats stats = PreferenceStore.getInstance().getUserLocalGameStats();
                if (stats != null) {
                    if (levelName.equals("level1")) {
                        stats.setL2(true);
                        levelName = "level2";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_beginner));
                        updateLeaderboard(getString(R.string.leaderboard_beginner));
                    } else if (levelName.equals("level2")) {
                        stats.setL3(true);
                        levelName = "level3";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_easy));
                        updateLeaderboard(getString(R.string.leaderboard_easy));
                    } else if (levelName.equals("level3")) {
                        stats.setL4(true);
                        levelName = "level4";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_medium));
                        updateLeaderboard(getString(R.string.leaderboard_medium));
                    } else if (levelName.equals("level4")) {
                        stats.setL5(true);
                        levelName = "level5";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_hard));
                        updateLeaderboard(getString(R.string.leaderboard_hard));
                    } else if (levelName.equals("level5")) {
                        stats.setL6(true);
                        levelName = "level6";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_expert));
                        updateLeaderboard(getString(R.string.leaderboard_expert));
                    } else if (levelName.equals("level6")) {
                        // Winning at level6 has no higher level to unlock, so the level stays
                        // level6 and only the master achievement and leaderboard are added.
                        stats.setL6(true);
                        levelName = "level6";
                        ((ChessActivity) getActivity()).unlockAchievement(getString(R.string.achievement_master));
                        updateLeaderboard(getString(R.string.leaderboard_master));
                    }
                }
                PreferenceStore.getInstance().setUserLocalGameStats(stats);
            }
        }
    }

    /**
     * Sends a move to the game; a null move is ignored.
     */
    protected void makeHumanMove(Move m) {
        Log.d("OfflineChesstest", "makeHumanMove: ");
        if (m != null) {
            game.processHumanMove(m);
        }
    }

    /**
     * Updates the shared side flag and flips the board so the human's pieces are at the bottom.
     * Unlike updateBoardFlip, it ignores header names.
     */
    protected void setPlayAsWhite(boolean playAsWhite) {
        ChessActivity.isPlayingWhite = playAsWhite;
        board.setFlipped(!playAsWhite);
    }

    /**
     * Posts the runnable to the activity's UI thread. When no activity instance exists the
     * runnable is dropped, not run.
     */
    @Override
    public void runOnUi(Runnable runnable) {
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().runOnUiThread(runnable);
        }
    }

    /**
     * Shows the end-of-game message 1.5 s later on the activity's main handler. It does nothing
     * when no activity instance exists.
     */
    private void delayedRunMessage(String message) {
        if (ChessActivity.getInstance() != null) {
            ChessActivity.getInstance().getMainHandler().postDelayed(() -> showMessage(message), 1500);
        }
    }

    /**
     * Re-enables the hint button and hides the spinner. Exceptions, for example when the views are
     * gone, are logged rather than thrown.
     */
    private void endHint() {
        Log.d("OfflineChesstest", "hintEnd: called()");
        try {
            hintInProgress = false;
            binding.hintButton.setEnabled(true);
            hintProgress.setVisibility(View.GONE);
        } catch (Exception exception) {
            Log.d("OfflineChesstest", "hintEnd: " + exception.getMessage());
        }
    }

    /**
     * Draws levelLabel centered in white on backgroundBitmap stretched to a strip boardSize wide.
     * It needs backgroundBitmap loaded and boardSize set, which onViewCreated does when
     * playAsWhite is set.
     */
    public Bitmap createBannerBitmap(String text) {
        Paint paint = new Paint();
        // The strip height is boardSize/30 + 1 and the text size half of that. For example,
        // boardSize 1350 gives a 46-pixel strip with 23-pixel text.
        int height = boardSize / 30 + 1;
        paint.setTextSize((float) height * 0.5F);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        Rect bounds = new Rect();
        paint.getTextBounds(levelLabel, 0, levelLabel.length(), bounds);
        int textHeight = bounds.height();
        int width = boardSize;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(backgroundBitmap, null, new RectF(0, 0, width, height), paint);
        // Centers the text vertically. With a 46-pixel strip and a 17-pixel text height, the
        // margin is 14 and the baseline sits at y = 32.
        int margin = (height - textHeight) / 2;
        canvas.drawText(levelLabel, width / 2, height - margin, paint);
        return bitmap;
    }

    /**
     * Turns board touches into square taps. A press that stays on one square until release within
     * the long-press timeout is a tap. If the timeout has passed, the release point alone chooses
     * the square.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        private boolean longPressActive = false;
        private boolean pressedOnSquare = false;
        private int pressedSquare = -1;
        private float pressStartX = 0;
        private float pressStartY = 0;
        private float lastX = 0;
        private float lastY = 0;
        private Handler pressHandler = new Handler();
        // After the long-press timeout, only clears longPressActive, which sends the later release
        // to the plain-tap branch.
        private Runnable longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressActive = false;
                pressHandler.removeCallbacks(longPressRunnable);
            }
        };

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Arms the long-press timer with the system's long-press timeout and remembers
                    // the pressed square.
                    pressHandler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                    longPressActive = true;
                    pressedOnSquare = true;
                    pressedSquare = board.eventToSquare(event);
                    pressStartX = 0;
                    pressStartY = 0;
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While the timer is armed, sliding onto another square cancels it and cancels
                    // the tap, so a drag across squares selects nothing.
                    if (longPressActive) {
                        int square = board.eventToSquare(event);
                        if (square != pressedSquare) {
                            pressHandler.removeCallbacks(longPressRunnable);
                            pressedOnSquare = false;
                        }
                        float x = event.getX();
                        float y = event.getY();
                        lastX = x;
                        lastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Release before the timeout taps only when it lands on the pressed square
                    // during the human's turn; the square decorations are then refreshed.
                    if (longPressActive) {
                        longPressActive = false;
                        pressHandler.removeCallbacks(longPressRunnable);
                        if (pressedOnSquare) {
                            int square = board.eventToSquare(event);
                            if (square == pressedSquare && game.humansTurn()) {
                                Move move = board.onSquareTapped(square);
                                if (move != null) {
                                    setHintMode(HintMode.OFF);
                                    game.processHumanMove(move);
                                }
                                updateSquareDecorations(board.getSelectedSquare());
                            }
                        }
                    } else {
                        // Once the timeout has passed, the release square is tapped whenever it is
                        // the human's turn, whichever square was first pressed.
                        int square = board.eventToSquare(event);
                        if (game.humansTurn()) {
                            Move move = board.onSquareTapped(square);
                            if (move != null) {
                                setHintMode(HintMode.OFF);
                                game.processHumanMove(move);
                            }
                        }
                    }
                    break;
                // A cancelled gesture disarms the timer, so a later release cannot act on this
                // press.
                case MotionEvent.ACTION_CANCEL:
                    longPressActive = false;
                    pressHandler.removeCallbacks(longPressRunnable);
                    break;
            }
            // Returning true consumes every event, so the board's own click handling does not also
            // act on these touches.
            return true;
        }
    };
    /**
     * Set only for stalemate and draw results in onGameStatus. showMessage uses it to choose the
     * dialog form, and showStatusMessage uses it to choose whether to show the checkmate view.
     */
    private boolean gameEnded;

    /**
     * Enabling attaches both the touch and the trackball listener. Disabling removes only the
     * touch listener, so the trackball listener stays.
     */
    protected void setTouchEnabled(boolean enabled) {
        if (enabled) {
            attachBoardListeners();
        } else if (board != null) {
            board.setOnTouchListener(null);
        }
    }

    /**
     * Handles feedback for human moves: the check indicator, a sound or spoken move, and clearing
     * the thinking flag. Null moves and computer moves return at once.
     */
    @Override
    public void onMoveApplied(Position pos, Move m, boolean isComputer) {
        // Computer moves are ignored here, so the check marker and move sound are updated only
        // after the human's own moves.
        if (m == null || isComputer) {
            Log.d("offlinechess", "movePlayed: move null " + isComputer);
            return;
        }
        Log.i("testttttt3", "movePlayed:" + game.getMoveCount());
        // When the side to move is in check, the king's square is marked and the check sound is
        // played; otherwise any old check marker is cleared.
        if (game.isInCheck()) {
            int kingSq = game.getKingSquare();
            board.setKingInCheck(true, kingSq);
            SoundPlayer.getInstance().playCheck();
        } else {
            board.setKingInCheck(false, -1);
        }
        // Only one MediaPlayer is kept: the previous one is released before a new one is created
        // for this move. Failures are reported rather than thrown.
        if (PreferenceStore.getInstance().isSoundOn()) {
            if (moveSound != null) {
                moveSound.release();
            }
            try {
                moveSound = MediaPlayer.create(getContext(), R.raw.chess_token_move);
                if (moveSound != null) {
                    moveSound.start();
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().logError("OfflineChesstest", "Offline.movePlayed:" + e.getMessage());
            }
        } else {
            // Speech is used only when sound is off and the announce type starts with "speech_".
            if (moveAnnounceType.startsWith("speech_")) {
                speech.say(pos, m);
            }
        }
        // Clears the shared view model's thinking flag after every human move that gets this far.
        viewModel.setThinking(false);
        onMovePlayed();
    }

    /**
     * Stores the mode and schedules or cancels automatic stepping. FORWARD and BACKWARD post
     * hintRunnable after refreshDelayMs, and hintRunnable calls this method again after each step,
     * so stepping repeats until the mode is set to OFF.
     */
    void setHintMode(HintMode mode) {
        hintMode = mode;
        switch (hintMode) {
            case OFF:
                hintHandler.removeCallbacks(hintRunnable);
                break;
            case FORWARD:
            case BACKWARD:
                // With refreshDelayMs at 0 or below, nothing is scheduled and the mode has no
                // effect.
                if (refreshDelayMs > 0) {
                    hintHandler.postDelayed(hintRunnable, refreshDelayMs);
                }
                break;
        }
    }

    /**
     * Shows the result message. When puzzleActive is set it hides the checkmate view and shows the
     * message 1.5 s later; otherwise it first runs the interstitial and continues in
     * onDelayedStatus with the result.
     */
    private void showDelayedMessage(String message) {
        if (puzzleActive) {
            binding.checkmateView.setVisibility(View.GONE);
            delayedRunMessage(message);
        } else {
            AppHelper.showInterstitial(result -> {
                onDelayedStatus(message, result);
            });
        }
    }

    /**
     * Shows the checkmate view at once unless the game ended in a draw or stalemate, then shows
     * the message 2 s later. With the 1.5 s delay in delayedRunMessage, the dialog appears at
     * least 3.5 s after the result.
     */
    public void showStatusMessage(String message) {
        if (binding != null) {
            if (!gameEnded) {
                binding.checkmateView.setVisibility(View.VISIBLE);
            }
        }

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // with a looper, such as the UI thread.
        new Handler().postDelayed(() -> showDelayedMessage(message), 2000);
    }

    /**
     * A final status marks the session for a fresh game on next launch and goes to the delayed
     * message flow; otherwise the text simply replaces the status line.
     */
    protected void setStatusText(String status, boolean isEnd) {
        if (isEnd) {
            // Setting the restart flag here makes checkRestartSession start a new game instead of
            // restoring the finished one.
            setRestartNextTime(true);
            showStatusMessage(status);
        } else {
            if (binding != null) {
                binding.statusText.setText(status);
            }
        }
    }

    /**
     * Copies the thinking report into fields, then rebuilds the board's move hints from them. Any
     * exception is logged and the report is dropped.
     */
    @Override
    public void onThinkingInfo(GameListener.ThinkingInfo info) {
        try {
            thinkingInfo = info.pvStr;
            searchStats = info.statStr;
            bookInfo = info.bookInfo;
            extraInfo = info.eco;

            // searchDepth takes distToEcoTree from the report; updateMoveHints compares it with 10
            // when the gameMode field is 1.
            searchDepth = info.distToEcoTree;
            principalVariations = info.pvMoves;
            bookMoves = info.bookMoves;
            Log.d("OfflineChesstest", "setThinkingInfo: st1:" + thinkingInfo + " str2:" + searchStats + " bookInfo:" + bookInfo + "" + extraInfo + "" + searchDepth + " variantStr:" + variantInfo + " pvMoves:" + principalVariations + " bookMove:" + bookMoves);
            updateMoveHints();
            // lastThinkingTime records when thinking was last reported while the engine was busy,
            // and is 0 otherwise.
            if (game.computerBusy()) {
                lastThinkingTime = System.currentTimeMillis();
            } else {
                lastThinkingTime = 0;
            }
            refreshThinking();
        } catch (Exception exception) {
            Log.d("OfflineChesstest", "setThinkingInfo: " + exception.getMessage());
        }
    }

    /**
     * Chooses which moves the board shows as hints and hands the list to setMoveHints, which
     * receives null when nothing qualifies.
     */
    private final void updateMoveHints() {
        if (showThinking || gameType.analysisMode()) {
            if (!thinkingInfo.isEmpty() && !bookPlay) {
                String[] lines = thinkingInfo.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                }
            }
            if (showStats) {
                searchStats.isEmpty();
            }
        }
        if (gameMode == 2 || (gameMode == 1 && searchDepth <= 10)) {
            extraInfo.isEmpty();
        }

        if (showMoveHints && !bookInfo.isEmpty()) {
            game.humansTurn();
        }

        if (showVariant) {
            variantInfo.indexOf(' ');
        }

        // The engine's principal variations are used only when thinking is shown or in analysis
        // mode; a single variation shows all its moves.
        ArrayList<Move> moves = null;
        Log.i("OfflineChesstest", "mShowThinking: " + showThinking);
        if (showThinking || gameType.analysisMode()) {
            if (principalVariations.size() == 1) {
                moves = principalVariations.get(0);
            } else if (principalVariations.size() > 1) {
                moves = new ArrayList<Move>();
                for (ArrayList<Move> pv : principalVariations) {
                    if (!pv.isEmpty()) {
                        Move m = pv.get(0);
                        moves.add(m);
                    }
                }
            } else {
                Log.i("OfflineChesstest", "pvMoves: " + showThinking);
            }
        }
        // Book moves are the fallback when no variation moves were chosen and showMoveHints is on.
        if ((moves == null) && showMoveHints) {
            moves = bookMoves;
        }
        // Hints from the last position change are used only when nothing else was found and there
        // are at least two of them.
        if (moves == null || moves.isEmpty()) {
            if (hintMoves != null && hintMoves.size() > 1) {
                moves = hintMoves;
            }
        }
        if (moves != null) {
            Log.i("chess", "drawMoveHints: " + moves.size() + "" + "isComputerTurn:" + !game.humansTurn());
        }
        board.setMoveHints(moves);
    }

    public void resetEngineStrength() {
        String name = prefs.getString("engine", "stockfish");
        int strength = prefs.getInt("strength", 1000);
        logEngineStrength(name, strength);
    }

    /**
     * Reschedules the clock refresh. The old pending refresh is always cancelled, and a new one is
     * posted timeMs later only when timeMs is positive, so at most one is pending.
     */
    @Override
    public void onClockTick(int ply, int moveNo, int timeMs) {
        if (!game.getGameMode().clocksActive()) {
            TreeMap<String, String> tags = new TreeMap<String, String>();
            game.getHeaders(tags);
        }
        moveHandler.removeCallbacks(moveRunnable);
        if (timeMs > 0) {
            moveHandler.postDelayed(moveRunnable, timeMs);
        }
    }

    @Override
    public final void onClockUpdate() {
        int[] limits = game.getTimeLimit();
        int wtime = limits[0];
        int btime = limits[1];
        int movetime = limits[2];
        String limitStr = formatClock(wtime);
        if (movetime > 0 || btime <= 0) {
            int afterMoveSec = limits[2] / 1000;
        }
    }

    /**
     * Leaves the game screen by popping the back stack through the "offchess" entry; the flag 1 is
     * FragmentManager.POP_BACK_STACK_INCLUSIVE. A finished game is marked to restart on next
     * launch, and exceptions are reported.
     */
    @Override
    public void onExitRequested() {
        Log.i("OfflineChesstest", "onExit: called()");
        try {
            Context context = getContext();
            if (context != null && getActivity() != null) {
                if (gameFinished) {
                    setRestartNextTime(true);
                }
                getActivity().getSupportFragmentManager().popBackStack("offchess", 1);
            }
            // When neither puzzle mode nor the interstitial result asked for a restart,
            // hidePuzzleInfo runs on the UI thread.
            boolean restart = puzzleActive || exitAfterUpdate;
            if (adController != null && getActivity() != null && !restart) {
                getActivity().runOnUiThread(() -> hidePuzzleInfo());
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().logError("OfflineChesstest", "onExit: Exception:" + ex.getMessage());
        }
    }

    /**
     * Draw and stalemate results pass the text as the last argument with the end flag set; all
     * other results pass it first together with humanWon.
     */
    private void showMessage(String text) {
        if (gameEnded) {
            showDialogOrEnd("", false, true, text);
        } else {
            showDialogOrEnd(text, humanWon, false, "");
        }
    }

    /**
     * Animates the move only after initGameFromPrefs has set viewReady. The hint state is cleared
     * in every case, since a new move answers any pending hint.
     */
    @Override
    public void onMoveRedrawn(Position pos, Move m, boolean complete) {
        if (viewReady && m != null) {
            board.animateMove(pos, m, complete);
        }
        endHint();
    }

    /**
     * Stores the variant text and hint moves, updates the board position, reapplies the flip and
     * then rebuilds the hints that depend on hintMoves.
     */
    @Override
    public void onPositionChanged(Position pos, String variantStr, ArrayList<Move> hints) {
        variantInfo = variantStr;
        hintMoves = hints;
        board.setPosition(pos);
        refreshMoveHints();
        updateMoveHints();
        updateSquareDecorations(board.getSelectedSquare());
    }

    /**
     * Ends any pending hint, then shows the move on the board when both it and the board exist.
     */
    @Override
    public void onMoveHighlight(Move m) {
        endHint();
        if (m != null) {
            if (board != null) {
                board.showMove(m);
            }
        }
    }

    /**
     * With keepSelection, which initGameFromPrefs turns on, the square stays selected; otherwise
     * the selection is cleared.
     */
    @Override
    public void onSquareSelected(int square) {
        board.setSelection(board.keepSelection ? square : -1);
        board.selectionActive = false;
        updateSquareDecorations(square);
    }

    /**
     * Turns the game state into status text, sets the win and game-over flags, and runs the
     * play-time tracking. Unknown states throw and are logged, so the status text is then left
     * unchanged.
     */
    @Override
    public void onGameStatus(GameListener.GameStatus status) {
        try {
            String msg;
            // Both end flags are reset on each call, so only the current state decides them.
            gameOver = false;
            gameEnded = false;
            switch (status.state) {
                case ALIVE:
                    String turn = "";
                    Integer moveNum = Integer.valueOf(status.moveNr);
                    if (status.white) {
                        if (playerType.equalsIgnoreCase("")) {
                            turn = moveNum.toString() + ". " + getString(R.string.white_turn);
                        } else {
                            // Turn labels follow the side stored in PreferenceStore. For example,
                            // move 12 with White to move and the human playing white shows "12. "
                            // followed by the yourTurn text and starts a timing segment.
                            if (PreferenceStore.getInstance().isPlayAsWhite()) {
                                turn = moveNum.toString() + ". " + getString(R.string.yourTurn);
                                trackPlayTime(true);
                            } else {
                                turn = moveNum.toString() + ". " + getString(R.string.computerTurn);
                                trackPlayTime(false);
                            }
                        }
                        if (binding != null) {
                            binding.statusText.setTextColor(Color.WHITE);
                        }
                    } else {
                        if (playerType.equalsIgnoreCase("")) {
                            turn = moveNum.toString() + ". " + getString(R.string.black_turn);
                        } else {
                            if (!PreferenceStore.getInstance().isPlayAsWhite()) {
                                turn = moveNum.toString() + ". " + getString(R.string.yourTurn);
                                trackPlayTime(true);
                            } else {
                                turn = moveNum.toString() + ". " + getString(R.string.computerTurn);
                                trackPlayTime(false);
                            }
                        }
                        if (binding != null) {
                            binding.statusText.setTextColor(Color.BLACK);
                        }
                    }

                    // When the engine is thinking, the localized thinking word is added in
                    // parentheses after the turn text.
                    if (status.thinking) {
                        turn += " (" + getString(R.string.thinking) + ")";
                    }
                    msg = turn;
                    break;
                case RESIGN_WHITE:
                    msg = getString(R.string.resign_white);
                    gameOver = true;
                    break;
                case RESIGN_BLACK:
                    msg = getString(R.string.resign_black);
                    gameOver = true;
                    break;
                case WHITE_MATE:
                    // In games against the computer, this result is a win when the human plays
                    // white, and the final timing segment is then added to the total.
                    if (playerType.equalsIgnoreCase("")) {
                        msg = getString(R.string.white_mate_2p);
                        twoPlayerGame = true;
                    } else {
                        if (PreferenceStore.getInstance().isPlayAsWhite()) {
                            humanWon = true;
                            wonGame = true;
                            msg = getString(R.string.winnerMsg);
                            trackPlayTime(false);
                        } else {
                            humanWon = false;
                            wonGame = false;
                            msg = getString(R.string.lossMsg);
                        }
                    }
                    gameOver = true;
                    whiteMated = true;
                    break;
                case BLACK_MATE:
                    if (playerType.equalsIgnoreCase("")) {
                        msg = getString(R.string.black_mate_2p);
                        twoPlayerGame = true;
                    } else {
                        if (!PreferenceStore.getInstance().isPlayAsWhite()) {
                            humanWon = true;
                            wonGame = true;
                            msg = getString(R.string.winnerMsg);
                            trackPlayTime(false);
                        } else {
                            humanWon = false;
                            wonGame = false;
                            msg = getString(R.string.lossMsg);
                        }
                    }
                    gameOver = true;
                    whiteMated = false;
                    break;
                // Stalemates and draws set gameEnded as well as gameOver, which changes how
                // showMessage and showStatusMessage present the result.
                case WHITE_STALEMATE:
                case BLACK_STALEMATE:
                    msg = getString(R.string.stalemate);
                    gameOver = true;
                    gameEnded = true;
                    break;
                case DRAW_NO_MATE:
                    msg = getString(R.string.draw_no_mate);
                    gameOver = true;
                    gameEnded = true;
                    break;
                case DRAW_REP:
                    msg = getString(R.string.draw_rep);
                    // Any extra draw detail from the game is added in square brackets after the
                    // message.
                    if (status.drawInfo.length() > 0) {
                        String twoFold = " [" + status.drawInfo + "]";
                        msg += twoFold;
                    }
                    gameOver = true;
                    gameEnded = true;
                    break;
                case DRAW_50:
                    msg = getString(R.string.draw_50);
                    if (status.drawInfo.length() > 0) {
                        String moveStr = " [" + status.drawInfo + "]";
                        msg += moveStr;
                    }
                    gameOver = true;
                    gameEnded = true;
                    break;
                case DRAW_AGREE:
                    msg = getString(R.string.draw_agree);
                    gameOver = true;
                    gameEnded = true;
                    break;
                default:
                    throw new RuntimeException();
            }
            // Final states go through the delayed message flow, and ongoing states update the
            // status line directly.
            setStatusText(msg, gameOver);
        } catch (Exception exception) {
            String errorMsg = "setStatus: " + exception.getMessage();
            ErrorReporter.getInstance().logError("OfflineChesstest", errorMsg);
        }
    }

    protected int modeFromString(String typeStr) {
        if (typeStr.equalsIgnoreCase("")) {
            return 3;
        }
        if (typeStr.equalsIgnoreCase("")) {
            return 2;
        }
        if (typeStr.equalsIgnoreCase("")) {
            return 1;
        }
        if (typeStr.equalsIgnoreCase("")) {
            return 0;
        }
        return -1;
    }

    /**
     * Starts a new game with the default TimeControl. A host gets mode 1 when it is White's turn
     * and mode 2 otherwise; anyone else gets mode 3.
     */
    protected void updateGameMode(boolean iswhiteTurn, boolean host) {
        Log.d("OfflineChesstest", "updateGameMode: " + iswhiteTurn);
        int mode = host ? iswhiteTurn ? 1 : 2 : 3;
        gameType = new PlayerMode(mode);
        game.newGame(gameType, new TimeControl());
        // Pausing and resuming before startGame clears any GUI pause left from earlier.
        game.setGuiPaused(true);
        game.setGuiPaused(false);
        game.startGame();
    }

    @Override
    public boolean isEngineReady() {
        return engineReadyFlag;
    }

    @Override
    public boolean isAutoMove() {
        return autoMove;
    }

    /**
     * Keeps the shown dialog so it stays reachable after the game asks for a promotion piece.
     */
    @Override
    public void onPromotionRequested() {
        promoteDialog = createPromotionDialog();
    }

    @Override
    public void onNotice(String message) {
    }

    @Override
    public void onEngineNotice(EngineConfig.EngineEvent event) {
    }

    @Override
    public void onEngineError(String error) {
    }

    @Override
    public void onEngineIdle() {
    }

    @Override
    public String getPlayerName() {
        return playerName;
    }

    @Override
    public boolean shouldShowEval() {
        return showEvals;
    }

    protected Dialog promoteDialog;

    @Override
    public void onGameReset() {
        super.onGameReset();
    }

    /**
     * Saves with apply, so the write happens in the background.
     */
    private void setRestartNextTime(boolean isRestart) {
        prefs.edit().putBoolean("isRestartNextTime3d", isRestart).apply();
    }

    /**
     * Runs the interstitial first and continues in onSetupComplete with its result.
     */
    @Override
    public void requestUpdate(boolean isMoveAvailable) {
        AppHelper.showInterstitial(result -> {
            onSetupComplete(isMoveAvailable, result);
        });
    }

    /**
     * When another move is available, restarts, reapplies the level (possibly advanced by
     * advanceLevelOnWin) to the fragment arguments and prefs, re-reads the settings and restarts
     * again so the new strength and time take effect. Otherwise only a finished game restarts.
     */
    private void onSetupComplete(boolean isMoveAvailable, Boolean aBoolean) {
        if (getContext() != null) {
            if (isMoveAvailable) {
                restartGame(2);
                Bundle b = getArguments();
                b.putString("level", levelName);
                applyLevelBundle(b);
                initGameFromPrefs();
                restartGame(2);
            } else if (gameFinished) {
                // Without a pending move, only a finished game is restarted.
                restartGame(2);
            }
        }
    }

    private void initSpeech() {
        if (moveAnnounceType.startsWith("speech_")) {
            // substring(7) drops the "speech_" prefix; for example, "speech_en" passes "en".
            speech.initialize(getContext(), moveAnnounceType.substring(7));
        }
    }

    /**
     * Starts a new game with the stored time settings. Mode 2 keeps the current gameType;
     * otherwise 0 becomes mode 1 and any other value becomes mode 2, and that mode is also stored
     * under "gameMode".
     */
    private void restartGame(int mode) {
        if (mode != 2) {
            if (mode == 0) {
                mode = 1;
            } else {
                mode = 2;
            }

            SharedPreferences.Editor ed = prefs.edit();
            ed.putString("gameMode", String.format(Locale.US, "", mode));
            ed.commit();
            gameType = new PlayerMode(mode);
        }
        // The time control is rebuilt from the fields read in initGameFromPrefs, so a level change
        // takes effect only after those fields are refreshed.
        TimeControl timeControl = new TimeControl();
        timeControl.setTimeControl(this.timeControl, movesPerSession, timeIncrement);
        speech.reset();
        gameFinished = false;
        setRestartNextTime(false);
        game.newGame(gameType, timeControl);
        game.startGame();
        // Passing true reruns the header-name matching for the new game's headers.
        updateBoardFlip(true);
        resetEngineStrength();
    }

    private void resetBoardView() {
    }

    private final void refreshMoveHints() {
        updateBoardFlip(false);
    }

    private final void onModeChanged(boolean showNotation, int oldFontSize) {
    }

    private boolean supportsCuckooEngine() {
        return false;
    }

    private void onCloseClicked(View sender) {
        onGameReset();
    }

    /**
     * Asks the engine for a hint only on the human's turn when none is pending.
     */
    private void onHintClicked(View sender) {
        if (game != null) {
            if (game.humansTurn() && !hintInProgress) {
                // The button is disabled and the spinner shown only when the game accepts the
                // request; endHint undoes both.
                if (game.requestHint()) {
                    if (binding != null) {
                        hintInProgress = true;
                        binding.hintButton.setEnabled(false);
                        hintProgress.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Log.d("OfflineChesstest", "initUI: computer turn or already hinting");
            }
        }
    }

    /**
     * Closes the confirmation dialog, then restarts with mode 2, which keeps the current gameType.
     */
    private void onNewGameConfirmed(View sender) {
        dismissExitDialog();
        resetBoardView();
        restartGame(2);
    }

    private void onNewGameCancelled(View sender) {
        dismissExitDialog();
    }

    private void setupLayout(View root) {
    }

    /**
     * These handlers run the real action only after BounceAnimator finishes the button bounce.
     */
    private void onCloseTapped(View w) {
        BounceAnimator.bounceAndNotify(w, (animatedView) -> onCloseClicked(animatedView));
    }

    private void onNewGameTapped(View w) {
        showNewGameDialog();
    }

    private void onHintTapped(View w) {
        BounceAnimator.bounceAndNotify(w, (animatedView) -> onHintClicked(animatedView));
    }

    private void onNewGameClick(View w) {
        BounceAnimator.bounceAndNotify(w, (animatedView) -> onNewGameTapped(animatedView));
    }

    private void onUndoTapped(View w) {
        BounceAnimator.bounceAndNotify(w, (animatedView) -> onStepBack(animatedView));
    }

    private void onForwardTapped(View w) {
        BounceAnimator.bounceAndNotify(w, (animatedView) -> onStepForward(animatedView));
    }

    private final void refreshThinking() {
    }

    /**
     * Direction of automatic stepping through the move history driven by hintRunnable.
     */
    private static enum HintMode {
        OFF, FORWARD, BACKWARD
    }

    private Handler hintHandler = new Handler();
    /**
     * Takes one step in the current direction and reschedules itself through setHintMode. Setting
     * the mode to OFF removes the pending run and ends the loop.
     */
    private Runnable hintRunnable = new Runnable() {
        @Override
        public void run() {
            switch (hintMode) {
                case FORWARD:
                    game.redoMove();
                    setHintMode(hintMode);
                    break;
                case BACKWARD:
                    game.undoMove();
                    setHintMode(hintMode);
                    break;
                case OFF:
                    break;
            }
        }
    };

    /**
     * Manual undo and redo first stop automatic stepping, so the handler cannot move the position
     * again right after.
     */
    private void onStepBack(View w) {
        setHintMode(HintMode.OFF);
        game.undoMove();
    }

    private void onStepForward(View w) {
        setHintMode(HintMode.OFF);
        game.redoMove();
    }

    protected String playerType = "computer";
    private boolean positionPending = false;
    protected boolean gameOver = false;

    /**
     * Reuses the exit-dialog layout with new-game text. The dialog is kept in gameExitDialog so
     * the buttons, dismissExitDialog and onDestroy can close it.
     */
    private void showNewGameDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.dialogThemeNew);
        View dialogView = View.inflate(getContext(), R.layout.game_exit_dialog, null);
        dialogView.setBackground(new ColorDrawable(Color.TRANSPARENT));
        alertBuilder.setView(dialogView);

        TextView title = dialogView.findViewById(R.id.dialog_title);
        title.setText(R.string.new_game);

        TextView desc = dialogView.findViewById(R.id.dialog_description);
        desc.setVisibility(View.VISIBLE);
        desc.setText(R.string.new_game_desc);

        Button exitYes = dialogView.findViewById(R.id.exitYes);
        Button exitNo = dialogView.findViewById(R.id.exitNo);

        BounceAnimator.setBounceOnClick(exitYes, view -> onNewGameConfirmed(view));
        BounceAnimator.setBounceOnClick(exitNo, view -> onNewGameCancelled(view));

        // The window background is made transparent too, so only the inflated layout's own drawing
        // shows.
        gameExitDialog = alertBuilder.create();
        gameExitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        gameExitDialog.show();
    }

    /**
     * Latest thinking report fields, filled by onThinkingInfo. They start as empty strings so
     * updateMoveHints can call isEmpty before any report arrives.
     */
    private String thinkingInfo = "";
    private String searchStats = "";
    private String bookInfo = "";
    private String extraInfo = "";

    private int searchDepth = 0;

    private String variantInfo = "";
    /**
     * One move list per engine variation; updateMoveHints reads one or more of them.
     */
    private ArrayList<ArrayList<Move>> principalVariations = new ArrayList<ArrayList<Move>>();
    private ArrayList<Move> bookMoves = null;
    /**
     * Hint moves from the last onPositionChanged. updateMoveHints uses them only when they hold at
     * least two moves.
     */
    private ArrayList<Move> hintMoves = null;

    @Override
    public void onInvalidMove(Move m) {
        String displayStr = String.format(Locale.US, "", getString(R.string.invalid_move), SquareNames.squareToString(m.from), SquareNames.squareToString(m.to));

        // Shows the localized invalid_move text as a short toast.
        Toast.makeText(getContext(), R.string.invalid_move, Toast.LENGTH_SHORT).show();
    }

    private Handler moveHandler = new Handler();
    /**
     * Fired by onClockTick after the reported delay so the game can recompute the remaining clock
     * time.
     */
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            game.updateRemainingTime();
        }
    };

    private boolean whiteMated;

    /**
     * Formats milliseconds as minutes:seconds, rounding up to the next whole second and keeping a
     * minus sign. For example, 61001 gives "1:02", 0 gives "0:00" and -1500 gives "-0:01".
     */
    private final String formatClock(int millis) {
        // Adding 999 before dividing rounds positive values up, while floor on negatives moves
        // them away from zero, as the -1500 case shows.
        int secsLeft = (int) Math.floor((millis + 999) / 1000.0);
        boolean negative = false;
        if (secsLeft < 0) {
            negative = true;
            secsLeft = -secsLeft;
        }
        int minsLeft = secsLeft / 60;
        int rsecs = secsLeft - minsLeft * 60;
        StringBuilder sb = new StringBuilder();
        if (negative) {
            sb.append('-');
        }
        sb.append(minsLeft);
        sb.append(':');
        if (rsecs < 10) {
            sb.append('0');
        }
        sb.append(rsecs);
        return sb.toString();
    }

    /**
     * Submits the play time stored by trackPlayTime, defaulting to 0, as the score for the given
     * leaderboard; it needs the activity to be a ChessActivity.
     */
    private void updateLeaderboard(String id) {
        long starttimeinmiliessss = prefs.getLong("starttimeinmiliessss", 0);
        Log.i("test", "updateleaderboard:" + id + " score:" + starttimeinmiliessss);
        ((ChessActivity) getActivity()).submitLeaderboardScore(starttimeinmiliessss, id);
    }

    /**
     * Remembers the interstitial result for onExitRequested, hides the checkmate view and shows
     * the message 1.5 s later.
     */
    private void onDelayedStatus(String message, Boolean aBoolean) {
        exitAfterUpdate = aBoolean;
        binding.checkmateView.setVisibility(View.GONE);
        delayedRunMessage(message);
    }

    private void hidePuzzleInfo() {
        adController.show();
    }

    /**
     * puzzleActive takes the boolean returned by show(); showDelayedMessage then uses it to choose
     * between the direct path and the interstitial path.
     */
    private void refreshPuzzleState() {
        puzzleActive = adController.show();
    }

    /**
     * Reverses encodeBytesToLetters: each letter pair gives (first - 'A') * 16 + (second - 'A').
     * For example, "DM" gives 0x3C and "PP" gives (byte) -1.
     */
    private final byte[] decodeLetterBytes(String letters) {
        if (letters == null) {
            return null;
        }
        // A trailing odd letter is ignored, because the length is halved with integer division.
        byte[] bytes = new byte[letters.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int valhi = (letters.charAt(i * 2) - 'A') * 16;
            int vallo = letters.charAt(i * 2 + 1) - 'A';
            bytes[i] = (byte) (valhi + vallo);
        }
        return bytes;
    }

    private long lastPauseTime;

    /**
     * Reads the side and view mode from PreferenceStore and, when arguments give a player type,
     * opens that type's prefs file and seeds its defaults.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("offlinechess", "onCreate bundle");
        viewModel = new ViewModelProvider(requireActivity()).get(SettingsViewModel.class);

        // playAsWhite holds the board view mode here, not the human's side; it decides whether the
        // perspective banner is built.
        playAsWhite = PreferenceStore.getInstance().isBoardViewMode();
        ChessActivity.isPlayingWhite = PreferenceStore.getInstance().isPlayAsWhite();

        Bundle bun = getArguments();
        if (bun != null && bun.containsKey("playertype")) {
            playerType = bun.getString("playertype");

            // Each player type and level gets its own prefs file and so its own saved game. For
            // example, computer with level3 uses "chessofflinemodecomputerlevel3", and puzzles
            // without a level uses "chessofflinemodepuzzles".
            String prefsSuffix = bun.containsKey("level") ? playerType + bun.getString("level") : playerType;
            prefs = getActivity().getSharedPreferences("chessofflinemode" + prefsSuffix, Context.MODE_PRIVATE);
            // Defaults are written before any getIntPref call reads these keys.
            writeDefaultPrefs();
            ChessActivity.actionBarSize = AppHelper.dpToPx(getContext(), 55);

            if (playerType.equalsIgnoreCase("")) {
                playAsWhite = false;
                twoPlayerGame = true;
            }
            // Outside the dark theme, the action bar height counts as 0 when the banner is off,
            // which changes the board sizing in onViewCreated.
            if (!playAsWhite && !ChessActivity.isDarkTheme) {
                ChessActivity.actionBarSize = 0;
            }
            if (ChessActivity.isDarkTheme) {
                ChessActivity.getInstance();
            }
        }
    }

    /**
     * Inflates the layout through view binding; binding stays set for the other methods, which
     * check it for null in several places.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        binding = OnlineChessBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();

        return rootView;
    }

    /**
     * Stops automatic stepping, shuts down the engine and speech, and closes the new-game dialog.
     * Any exception, including one from super.onDestroy, is reported rather than rethrown.
     */
    @Override
    public void onDestroy() {
        try {
            isResumed = false;
            Log.i("offlinechess", "onDestroy");
            setHintMode(HintMode.OFF);
            if (game != null) {
                game.shutdownEngine();
            }
            if (speech != null) {
                speech.shutdown();
            }
            dismissExitDialog();
            super.onDestroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().logError("OfflineChesstest", "Offline.onDestroy: " + e.getMessage());
        }
    }

    private boolean humanWon = false;

    /**
     * Saves the game for the next launch, except in puzzle mode, where nothing is saved.
     */
    @Override
    public void onPause() {
        isResumed = false;
        Log.i("OfflineChesstest", "onPause");

        if (game != null) {
            // The GUI is paused before the state is serialized, so no automatic step or engine
            // move changes it in between.
            if (!Objects.equals(playerType, "puzzles")) {
                setHintMode(HintMode.OFF);
                game.setGuiPaused(true);
                byte[] gameState = game.toByteArray();
                SharedPreferences.Editor ed = prefs.edit();
                ed.putString("gameState", encodeBytesToLetters(gameState));
                ed.putInt("gameStateVersion", 3);
                // commit writes synchronously so the saved game is on disk before the fragment
                // goes to the background. Version 3 is stored beside it.
                ed.commit();
            }
        }
        lastPauseTime = System.currentTimeMillis();
        refreshThinking();
        super.onPause();
    }

    /**
     * Lets the game run again after onPause paused it.
     */
    @Override
    public void onResume() {
        lastPauseTime = 0;
        if (game != null) {
            game.setGuiPaused(false);
        }
        refreshThinking();
        super.onResume();
        isResumed = true;
        Log.i("OfflineChesstest", "onResume");
    }

    /**
     * Stores the game in the bundle through stateCodec under "gameStateT". onViewCreated prefers
     * this copy over the one in prefs.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        isResumed = false;
        Log.i("offlinechess", "onSaveInstanceState");

        if (game != null) {
            byte[] gameState = game.toByteArray();
            outState.putByteArray("gameStateT", gameState == null ? null : stateCodec.encode(gameState));
            outState.putInt("gameStateVersion", 3);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the theme, banner geometry, views and game, then restores a saved game and either
     * continues it or starts fresh. The order matters: applyLevelBundle writes prefs, bindViews
     * assigns board, and the game is created before initGameFromPrefs reads them.
     */
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                .build();
        StrictMode.setVmPolicy(vmPolicy);
        Log.i("offlinechess", "onViewCreated view bundle");
        final ThemeFiles themeFiles = SettingsDialog.currentBoardTheme();
        // The dark theme uses the theme's board image and the light theme its square image.
        applyBackgroundTheme(ChessActivity.isDarkTheme ? themeFiles.getBoardFile() : themeFiles.getSquareFile());

        binding.checkmateView.setVisibility(View.GONE);

        if (binding != null) {
            if (playAsWhite) {
                // The banner background is loaded once from the boards directory and kept across
                // view recreations.
                if (backgroundBitmap == null) {
                    backgroundBitmap = BitmapFactory.decodeFile(MyApp.getBoardsDirPath() + SettingsDialog.currentBoardTheme().getThemeName());
                }
                // Height is taken from screenWidth and width from screenHeight. For example, with
                // a width of 1080, no action bar and a height of 1600: frontHeight is 1080, and
                // the banner width starts at 1080 + 291 = 1371.
                int actionBarSize1 = ChessActivity.actionBarSize;
                int height = ChessActivity.screenWidth;
                int width = ChessActivity.screenHeight;
                int frontHeight = height - actionBarSize1;
                int value = (int) (frontHeight * 0.27f);
                boardSize = frontHeight + value;
                // When the banner plus a quarter of its width would exceed the screen height, the
                // width is recomputed. In the example, 1713 > 1600, so the width becomes 1080 +
                // 520/2 = 1340.
                if (boardSize + (boardSize / 4) > width) {
                    int value2 = width - frontHeight;
                    boardSize = frontHeight + (value2 / 2);
                }
                int value2 = boardSize / 10;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Negative side margins of (1340 - 1080)/2 = 130 center the wider image. The top
                // margin of 1080 - 44 - 1 puts the bottom of the boardSize/30 + 1 high banner at
                // frontHeight.
                params.setMargins(-(boardSize - frontHeight) / 2, frontHeight - boardSize / 30 - 1, -(boardSize - frontHeight) / 2, 0);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                binding.frontImg.setLayoutParams(params);
            } else {
                binding.frontImg.setVisibility(View.GONE);
            }
        }
        // Only computer games take their settings from the level argument; other player types use
        // whatever is already in their prefs file.
        if (playerType.equalsIgnoreCase("computer")) {
            applyLevelBundle(getArguments());
        }

        stateCodec = new GameStateCodec();

        setKeepScreenOn(false);
        setPieceNames(1);

        bindViews(root);

        // The builder is created before the game so the game can report move-list tokens to it
        // from the start.
        thinkingTextBuilder = new MoveListBuilder(this, pgnOptions);
        if (game != null) {
            game.shutdownEngine();
        }
        // An engine left from an earlier view is shut down above before the new game replaces it.
        game = new ChessGame(this, thinkingTextBuilder, pgnOptions);
        positionPending = true;

        if (speech == null) {
            speech = new VoiceAnnouncer();
        }

        // Settings must be applied before newGame, since gameType and the time fields come from
        // here.
        initGameFromPrefs();
        TimeControl timeControl = new TimeControl();
        timeControl.setTimeControl(this.timeControl, movesPerSession, timeIncrement);
        game.newGame(gameType, timeControl);
        setHintMode(HintMode.OFF);

        // A bundle from a recreated fragment wins. Otherwise the letter-encoded copy saved by
        // onPause is restored, and with neither, the new game stays empty.
        if (savedInstanceState != null) {
            byte[] byteArray = savedInstanceState.getByteArray("gameStateT");
            if (byteArray != null) {
                game.fromByteArray(stateCodec.decode(byteArray));
            }
            savedInstanceState.getInt("gameStateVersion", 1);
        } else {
            String serializedState = prefs.getString("gameState", null);
            prefs.getInt("gameStateVersion", 1);
            if (serializedState != null) {
                game.fromByteArray(decodeLetterBytes(serializedState));
            }
        }
        // Decides whether the restored game continues or a new one starts, and clears the restart
        // flag if it was set.
        checkRestartSession();
        // Play-time tracking starts from the moment the game is ready.
        turnStartTime = System.currentTimeMillis();

        root.findViewById(R.id.player1View).setVisibility(View.INVISIBLE);
        root.findViewById(R.id.player2View).setVisibility(View.INVISIBLE);

        // Outside puzzle mode, refreshPuzzleState runs on the UI thread and sets puzzleActive.
        if (adController != null && !Objects.equals(playerType, "puzzles") && getActivity() != null && getContext() != null) {
            getActivity().runOnUiThread(() -> refreshPuzzleState());
        }
        Log.d("OfflineChesstest", "initUI: movePlayed:" + game.getMoveCount());
    }

    /**
     * Wires the status line, buttons and board view. It must run before initGameFromPrefs, which
     * uses board and hintProgress.
     */
    private void bindViews(View root) {
        Log.i("offlinechess", "" + playAsWhite);

        setupLayout(root);

        binding.statusText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dialog_bg_color));
        binding.statusText.setFocusable(false);
        LinearLayout root1 = (LinearLayout) root.findViewById(R.id.main);
        root1.setVisibility(View.VISIBLE);
        ImageView backBtn_onlineChess = root.findViewById(R.id.backBtn_online_chess);
        if (backBtn_onlineChess != null) {
            backBtn_onlineChess.setVisibility(View.VISIBLE);
            backBtn_onlineChess.setOnClickListener(v -> onCloseTapped(v));
        }
        Button userDrawOffer = root.findViewById(R.id.userDrawOffer);
        userDrawOffer.setVisibility(View.GONE);
        // board is assigned here and nowhere else in the fragment, so methods called earlier that
        // guard on a null board do nothing.
        board = binding.chessboard;

        board.setFrontImageEnabled(playAsWhite);
        // The first orientation follows the human's side; initGameFromPrefs later applies the full
        // flip rules through updateBoardFlip.
        board.setFlipped(!ChessActivity.isPlayingWhite);
        board.setFocusable(true);
        board.requestFocus();

        board.setClickable(true);
        board.setPgnOptions(pgnOptions);
        // Attaches the touch and trackball listeners now that board is set.
        setTouchEnabled(true);
        binding.newButton.setOnClickListener(this::onNewGameClick);
        binding.undoButton.setOnClickListener(this::onUndoTapped);
        binding.rdoButton.setOnClickListener(this::onForwardTapped);

        hintProgress = root.findViewById(R.id.progressBarHint);

        binding.hintButton.setText(R.string.hinttxt);
        binding.hintButton.setOnClickListener(this::onHintTapped);
    }
}
