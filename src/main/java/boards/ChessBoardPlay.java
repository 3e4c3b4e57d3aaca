/*
 * Positions an 8x8 board inside the view and converts square coordinates to pixel origins,
 * honouring the flipped flag. In portrait the board is centred vertically; in landscape it sits at
 * the top. Piece type and colour come from Position.
 */
package boards;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;

import pgn.PgnOptions;

import chess.Position;

public class ChessBoardPlay extends BoardView {
	public boolean legalMoveMode = false;
	private PgnOptions pgnOptions = null;
	private boolean bothHuman = false;

	public ChessBoardPlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawOverlay(Canvas canvas) {

	}

	@Override
	public float getSquareX(int visualX) {
		return boardLeft + (float) squareSize * (flipped ? 7 - visualX : visualX);
	}

	@Override
	public float getSquareY(int visualY) {
		return boardTop + (float) squareSize * (flipped ? visualY : 7 - visualY);
	}

	@Override
	protected int getMaxWidthPercentage() {
		return 65;
	}

	@Override
	protected int getMaxHeightPercentage() {
		return 75;
	}

	@Override
	protected void layoutBoard(int cols, int rows) {
		// Integer arithmetic: with cols 810 and squareSize 100, boardLeft is (810 - 800) / 2 = 5,
		// and an odd leftover pixel is dropped.
		boardLeft = (cols - squareSize * 8) / 2;
		boardTop = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : (rows - squareSize * 8) / 2;
	}

	@Override
	protected int toPixelX(int position) {
		return position * 8;
	}

	@Override
	protected int toPixelY(int position) {
		return position * 8;
	}

	@Override
	protected int getColumnAt(int x) {
		// Divides the raw coordinate by 8 and does not use boardLeft, squareSize or flipped.
		return x / 8;
	}

	@Override
	protected int getRowAt(int y) {
		return y / 8;
	}

	@Override
	protected int getPieceType(int piece) {
		return Position.pieceType(piece);
	}

	@Override
	protected int getPieceColor(int piece) {
		return Position.pieceColor(piece);
	}

	@Override
	protected Point getSquareAt(int col, int row) {
		// Returns a pixel origin, not a square index: unflipped, row 7 is at boardTop and row 0 at
		// boardTop + 7 * squareSize.
		int x = boardLeft + (flipped ? 7 - col : col) * squareSize;
		int y = boardTop + squareSize * (flipped ? row : 7 - row);
		return new Point(x, y);
	}

	public void setIfBothIsHuman(boolean isHuman) {
		bothHuman = isHuman;
	}

	public void setPgnOptions(PgnOptions pgnOptions) {
		this.pgnOptions = pgnOptions;
	}

}
