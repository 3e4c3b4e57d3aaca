/*
 * Draws an 8x8 board on a Canvas and maps touches to squares, leaving geometry, square numbering
 * and piece decoding to subclasses through abstract methods. onSizeChanged sets squareSize and
 * then calls layoutBoard; onDraw, eventToSquare and outline all depend on the size and origin set
 * there. The setters store display state (position, selection, hints, flip, check square) and
 * request a redraw. onDraw paints squares, file letters and pieces, then outlines hints,
 * highlighted moves and the selection, with the subclass overlay on top.
 */
package boards;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import chess.Move;
import chess.MoveGenerator;
import chess.Position;

/** An 8x8 board drawn on a Canvas, pieces as discs with their letter, with selection by touch and highlights. */
public abstract class ChessBoardView extends View {
    /**
     * Indexed by piece type, so type 1 draws K through type 6, which draws P; index 0 is a blank.
     */
    private static final String PIECE_LETTERS = " KQRBNP";

    public float boardLeft, boardTop;
    /**
     * Zero until the first size change, so eventToSquare returns -1 for every touch before layout.
     */
    public int squareSize;
    public boolean flipped;
    public Position position;
    /** The selected square, or -1. */
    public int selected = -1;
    /** True while the selection is the first tap of a move; false when it only marks a square. */
    public boolean selectionActive;
    public boolean allowDeselect = true;
    /** Keeps the destination of a move selected after it. */
    public boolean keepSelection;
    public List<Move> highlightedMoves = new ArrayList<>();
    public boolean dirty;
    public boolean oneTouchMoves;
    private ArrayList<Move> moveHints;
    /**
     * With rotate set, setPosition and setFlipped take the orientation from the side to move
     * instead of the argument.
     */
    private boolean blindMode, drawSquareLabels, rotate;
    /**
     * Square index drawn in red, or -1 for none; setPosition and setKingInCheck set it.
     */
    private int checkSquare = -1;
    private TrackballListener trackballListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static class Point {
        public final int x, y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public interface TrackballListener {
        void onTrackballEvent(MotionEvent event);
    }

    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void drawOverlay(Canvas canvas);

    public abstract float getSquareX(int col);

    public abstract float getSquareY(int row);

    protected abstract int getMinSquare();

    protected abstract int getMaxWidthPercentage();

    protected abstract int getMaxHeightPercentage();

    protected abstract int getBoardSize();

    /** Sets boardLeft and boardTop for a view of this size, squareSize being set. */
    protected abstract void layoutBoard(int width, int height);

    /** The (column, row) under a pixel. */
    protected abstract Point getSquareAt(int x, int y);

    protected abstract Point getSquareOrigin(int col, int row);

    protected abstract int getColumnAt(int x);

    protected abstract int getRowAt(int y);

    protected abstract int toPixelX(int position);

    protected abstract int toPixelY(int position);

    protected abstract float scaleWidth(float position);

    protected abstract float scaleHeight(float position);

    /** The square index of (column, row). */
    protected abstract int getCellSize(int col, int row);

    protected abstract int getPieceType(int piece);

    protected abstract int getPieceColor(int piece);

    /** Handles a tap on a square; returns the move it completes, or null. */
    public abstract Move onSquareTapped(int sq);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // When the height is not fixed, the board is made square: an AT_MOST spec of 1080 by 1920
        // gives 1080 by 1080, and a zero height takes the width.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = height == 0 ? width : Math.min(width, height);
        }
        // With no width limit, the width follows the height.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) width = height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // One eighth of the shorter side, raised to the subclass minimum; 1080 by 1500 gives 135
        // unless getMinSquare is larger. It is set before layoutBoard, which relies on it.
        squareSize = Math.max(Math.min(width, height) / 8, getMinSquare());
        layoutBoard(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setTextAlign(Paint.Align.CENTER);
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                float x = getSquareX(col), y = getSquareY(row);
                int sq = getCellSize(col, row);
                paint.setStyle(Paint.Style.FILL);
                // An even column plus row gives the dark colour, and the check square's red
                // overrides either.
                paint.setColor((col + row) % 2 == 0 ? 0xFFB58863 : 0xFFF0D9B5);
                if (sq == checkSquare) paint.setColor(0xFFE04040);
                canvas.drawRect(x, y, x + squareSize, y + squareSize, paint);
                // File letters go on one edge row only, row 7 when flipped and 0 otherwise, in the
                // lower right corner of each square.
                if (drawSquareLabels && row == (flipped ? 7 : 0)) {
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(squareSize / 5f);
                    canvas.drawText("" + (char) ('a' + col), x + squareSize * 0.9f, y + squareSize * 0.95f, paint);
                }
                int piece = position == null || blindMode ? 0 : position.pieceAt(sq);
                if (piece != 0) drawPiece(canvas, x, y, piece);
            }
        }
        // The outlines are drawn in the order hints, highlighted moves, selection, so a later
        // colour covers an earlier one on the same square.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(2, squareSize / 16f));
        if (moveHints != null) {
            for (Move m : moveHints) outline(canvas, m.to, 0xFF4080FF);
        }
        for (Move m : highlightedMoves) outline(canvas, m.to, 0xFF30C030);
        if (selected >= 0) outline(canvas, selected, 0xFFFFD700);
        drawOverlay(canvas);
    }

    private void drawPiece(Canvas canvas, float x, float y, int piece) {
        boolean white = getPieceColor(piece) == 0;
        float cx = x + squareSize / 2f, cy = y + squareSize / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(white ? Color.WHITE : Color.BLACK);
        canvas.drawCircle(cx, cy, squareSize * 0.38f, paint);
        paint.setColor(white ? Color.BLACK : Color.WHITE);
        paint.setTextSize(squareSize * 0.45f);
        // The baseline sits 0.16 of a square below the centre so the letter looks centred in the
        // disc.
        canvas.drawText(PIECE_LETTERS.substring(getPieceType(piece), getPieceType(piece) + 1), cx, cy + squareSize * 0.16f, paint);
    }

    private void outline(Canvas canvas, int sq, int color) {
        paint.setColor(color);
        // Treats the square index as row times eight plus column.
        float x = getSquareX(sq % 8), y = getSquareY(sq / 8);
        canvas.drawRect(x + 2, y + 2, x + squareSize - 2, y + squareSize - 2, paint);
    }

    /** The square under a touch, or -1 off the board. */
    public int eventToSquare(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        // Touches off the board, and every touch before layout, are rejected before the subclass
        // is asked; the right and bottom edges count as outside.
        if (squareSize <= 0 || x < boardLeft || y < boardTop || x >= boardLeft + 8 * squareSize || y >= boardTop + 8 * squareSize) {
            return -1;
        }
        Point p = getSquareAt(x, y);
        return getCellSize(p.x, p.y);
    }

    public int getSelectedSquare() {
        return selected;
    }

    public void setSelection(int sq) {
        selected = sq;
        // Any non-negative square counts as an active first tap, and -1 clears it.
        selectionActive = sq >= 0;
        invalidate();
    }

    public void setOnTrackballListener(TrackballListener listener) {
        trackballListener = listener;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Without a listener it returns false, leaving the event unhandled; with one, the event is
        // always consumed.
        if (trackballListener == null) return false;
        trackballListener.onTrackballEvent(event);
        return true;
    }

    /** A trackball press taps the selected square. */
    public Move handleTrackballEvent(MotionEvent event) {
        // Only a press with a square selected acts as a tap; moves and releases return null.
        return event.getAction() == MotionEvent.ACTION_DOWN && selected >= 0 ? onSquareTapped(selected) : null;
    }

    /**
     * Clears the selection, highlights, hints and check mark, but keeps the position and
     * orientation.
     */
    public void reset() {
        selected = -1;
        selectionActive = false;
        highlightedMoves.clear();
        moveHints = null;
        checkSquare = -1;
        invalidate();
    }

    public void refreshBoard() {
        invalidate();
    }

    public void setBlindMode(boolean blindMode) {
        this.blindMode = blindMode;
        invalidate();
    }

    public void setDrawSquareLabels(boolean drawSquareLabels) {
        this.drawSquareLabels = drawSquareLabels;
        invalidate();
    }

    /** While the board turns with the side to move, that side decides. */
    public void setFlipped(boolean flipped) {
        // With rotate on and black to move, for example, the board is flipped whatever the
        // argument says.
        this.flipped = rotate && position != null ? !position.whiteMove : flipped;
        invalidate();
    }

    /** When set, the board turns to the side to move with each position. */
    public void setRotate(boolean rotate) {
        // Neither redraws nor reorients; it takes effect at the next setPosition or setFlipped.
        this.rotate = rotate;
    }

    public void setSquareDecorations(List<?> decorations) {
        // The list is not stored; the call only redraws.
        invalidate();
    }

    public void setMoveHints(ArrayList<Move> moveHints) {
        this.moveHints = moveHints;
        invalidate();
    }

    public void setPosition(Position position) {
        this.position = position;
        // The position must not be null, since its side to move and check state are read at once.
        if (rotate) flipped = !position.whiteMove;
        // Recomputed from the new position, replacing any square set through setKingInCheck.
        checkSquare = MoveGenerator.inCheck(position) ? position.getKingSquare(position.whiteMove) : -1;
        invalidate();
    }

    /** Shows the move at once: the new position follows with setPosition. */
    public void animateMove(Position position, Move move, boolean complete) {
        invalidate();
    }

    public void setKingInCheck(boolean inCheck, int kingSquare) {
        checkSquare = inCheck ? kingSquare : -1;
        invalidate();
    }

    /** The front image is the fragment's own view: the board draws nothing for it. */
    public void setFrontImageEnabled(boolean frontImages) {
    }
}
