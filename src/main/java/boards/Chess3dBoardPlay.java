/*
 * Maps between screen pixels and board squares for a possibly flipped 8x8 board, and turns taps
 * into moves. onSquareTapped first refills highlightedMoves with the generated moves that start on
 * the tapped square. It then either runs a select-then-target sequence that builds a plain Move
 * or, in legalMoveMode, searches the generated moves with findMatchingMove. That search tries the
 * exact from/to pair before any move touching the target. Selection state (selected,
 * selectionActive, keepSelection, allowDeselect) is shared with the base view.
 */
package boards;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import java.util.ArrayList;

import model.o.MoveFTData;

import gui.PgnOptions;

import chess.Move;
import chess.MoveGenerator;
import chess.Pair;
import chess.PieceUtil;
import chess.Position;

public class Chess3dBoardPlay extends ChessBoardView {

	public boolean legalMoveMode = false;
	private PgnOptions pgnOptions = null;
	private boolean bothHuman = false;

	public Chess3dBoardPlay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Returns the matching move (null when none or when differing moves match) and whether any move matched.
	private final Pair<Move, Boolean> findMatchingMove(final int from, final int to, ArrayList<Move> list) {
		Move result = null;
		boolean hadAmbig = false;
		for (Move move : list) {
			boolean matches;
			// With from -1, any move that starts or ends on the target counts, so to 28 matches
			// both 12->28 and 28->36.
			if (from == -1) {
				matches = (move.from == to) || (move.to == to);
			} else {
				// Either direction of the pair matches, so tapping the target first and then the
				// source still finds the move.
				matches = (move.from == from && move.to == to) || (move.from == to && move.to == from);
			}
			if (!matches) continue;
			// Set for any match, even one later rejected as ambiguous; the caller uses it to tell
			// "nothing matched" from "several matched".
			hadAmbig = true;
			if (result == null) {
				result = move;
			} else if ((result.from == move.from) && (result.to == move.to)) {

				// A later move with the same from and to keeps the first match but resets that
				// Move object's flag to 0, which changes the Move held in the list.
				result.flag = 0;
			} else {
				// Two matches on different squares make the tap ambiguous, so no move is returned
				// and the scan stops.
				result = null;
				break;
			}
		}

		return new Pair<>(result, hadAmbig);
	}

	@Override
	protected ChessBoardView.Point getSquareOrigin(int col, int row) {
		// Unflipped, row 0 is drawn at the bottom: with boardTop 0 and squareSize 50, col 2 row 0
		// has its top-left at (boardLeft + 100, 350).
		int x = (int) (boardLeft + (flipped ? 7 - col : col) * squareSize);
		int y = (int) (boardTop + squareSize * (flipped ? row : 7 - row));
		return new ChessBoardView.Point(x, y);
	}

	@Override
	protected void drawOverlay(Canvas canvas) {

	}

	/**
	 * Resolves a tap against the caller's displaySel instead of the view's own selected field; in
	 * legalMoveMode every tap here returns null.
	 */
	public Move onTapSquare(int sq, int displaySel) {
		if (legalMoveMode) return null;
		int piece = position.pieceAt(sq);
		if (displaySel == -1) {

			if (isOwnPiece(piece)) {
				setSelection(sq);
			}
			return null;
		}

		if (sq == displaySel) {
			if (allowDeselect) setSelection(-1);
			return null;
		}

		if (isOwnPiece(piece)) {
			setSelection(sq);
			return null;
		}

		// Any other square becomes the target of an unchecked move from the selection. The
		// selection then follows the target if keepSelection is set and is cleared otherwise.
		Move mv = new Move(displaySel, sq, 0);
		setSelection(keepSelection ? sq : -1);
		selectionActive = false;
		return mv;
	}

	private boolean isOwnPiece(int piece) {
		// Empty squares are 0; for any other square the piece's colour is compared with the side
		// to move, so this is true only for pieces of the player whose turn it is.
		return (piece != 0 && PieceUtil.colorOf(piece) == position.whiteMove);
	}

	public void applyMoveData(MoveFTData moveFTData) {
		// A target of -1 means no square, so selection and redraw happen only for a real target.
		if (moveFTData != null && moveFTData.getT() != -1) {
			setSelection(moveFTData.getT());
			invalidate();
		}
	}

	public void showMove(Move mv) {
		highlightedMoves.clear();
		highlightedMoves.add(mv);
		// The move is highlighted in every case, but a from of -1 skips both the selection change
		// and the redraw.
		if (!(mv.from == -1)) {
			setSelection(mv.from);
			invalidate();
		}
	}

	@Override
	public float getSquareX(int visualX) {
		// Flipped boards mirror columns: visualX 0 becomes column 7, at boardLeft + 7 *
		// squareSize.
		return boardLeft + squareSize * (flipped ? 7 - visualX : visualX);
	}

	@Override
	public float getSquareY(int visualY) {
		// Unflipped, visualY 0 is the bottom rank, 7 squares below boardTop.
		return boardTop + squareSize * (flipped ? visualY : 7 - visualY);
	}

	@Override
	protected int getMinSquare() {
		return 0;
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
	protected int getBoardSize() {
		return 7;
	}

	@Override
	protected void layoutBoard(int cols, int rows) {
		// Centres the 8-square board horizontally: with cols 800 and squareSize 90, boardLeft is
		// (800 - 720) / 2 = 40.
		boardLeft = (cols - squareSize * 8f) / 2f;
		boardTop = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0f : (rows - squareSize * 8f) / 2f;
		boardLeft = (cols - squareSize * 8f) / 2f;
		boardTop = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				?
				(rows - squareSize * 8f) / 2f
				:
				(rows - squareSize * 8f) / 2f;
	}

	@Override
	protected ChessBoardView.Point getSquareAt(int x, int y) {
		// Inverse of getSquareOrigin: unflipped, with boardTop 0 and squareSize 90, y 100 gives
		// rowFromTop 1 and row 6. The int cast truncates toward zero, so a point just left of or
		// above the board still yields index 0 before flipping.
		int col = (int) ((x - boardLeft) / squareSize);
		if (flipped) col = 7 - col;
		int rowFromTop = (int) ((y - boardTop) / squareSize);
		int row = flipped ? rowFromTop : 7 - rowFromTop;
		return new ChessBoardView.Point(col, row);
	}

	@Override
	protected int getColumnAt(int x) {
		int col = (int) ((x - boardLeft) / squareSize);
		if (flipped) col = 7 - col;
		return col;
	}

	@Override
	protected int getRowAt(int y) {
		int rowFromTop = (int) ((y - boardTop) / squareSize);
		return flipped ? rowFromTop : 7 - rowFromTop;
	}

	/**
	 * Handles a tap on square sq and returns a move to play, or null when the tap only changes the
	 * selection.
	 */
	@Override
	public Move onSquareTapped(int sq) {
		if (sq < 0) return null;
		dirty = false;


		// A selection that is set but not active is dropped before this tap is interpreted.
		if (selected != -1 && !selectionActive) {
			setSelection(-1);
		}

		if (sq != -1) {
			highlightedMoves.clear();
			// Moves are regenerated for the current position on each tap; empty or opponent
			// squares leave highlightedMoves empty.
			ArrayList<Move> moves = new MoveGenerator().generate(position);
			for (Move mv : moves) {
				if (mv.from == sq) {
					highlightedMoves.add(mv);
				}
			}
		}

		if (!legalMoveMode) {
			int piece = position.pieceAt(sq);
			if (selected == -1) {
				if (isOwnPiece(piece)) setSelection(sq);
				return null;
			}

			if (sq == selected) {
				if (allowDeselect) setSelection(-1);
				return null;
			}

			if (isOwnPiece(piece)) {
				setSelection(sq);
				return null;
			}

			// Highlights are cleared once the tap produces a move.
			highlightedMoves.clear();
			Move mv = new Move(selected, sq, 0);
			setSelection(keepSelection ? sq : -1);
			selectionActive = false;
			return mv;
		} else {
			Log.i("legalMove", ":");
			// Without an active selection the tap is treated as a bare target with from -1.
			final int from = (selectionActive ? selected : -1);
			final int to = sq;
			// From -1 never equals a non-negative sq, so this deselect only happens when an active
			// selection is tapped again.
			if (from == to) {
				if (allowDeselect) setSelection(-1);
				return null;
			}

			ArrayList<Move> legal = new MoveGenerator().generate(position);
			Move m = null;
			boolean hadAmb = false;
			// The exact pair is tried first. If it fails, or there is no source, the fallback
			// accepts a single move touching the target, such as the only legal move onto or from
			// that square.
			if (from >= 0) {
				Pair<Move, Boolean> r = findMatchingMove(from, to, legal);
				m = r.first;
			}
			if (m == null) {
				Pair<Move, Boolean> r = findMatchingMove(-1, to, legal);
				Log.i("legalMove", "move:" + r.toString());
				m = r.first;
				// Only the fallback search's match flag is kept.
				hadAmb = r.second;
			}
			if (m != null) {
				highlightedMoves.clear();
				setSelection(keepSelection ? m.to : -1);
				selectionActive = false;
				return m;
			} else {
				if (!hadAmb && (to >= 0)) {
					int capturedIdx = to;
					int piece = position.pieceAt(capturedIdx);
					isOwnPiece(piece);
				}
				// When several differing moves touched the target, that square becomes the
				// selection; when none did, the selection is cleared.
				setSelection(hadAmb ? to : -1);
			}
			return null;
		}
	}

	@Override
	protected int toPixelX(int position) {
		return position * 8;
	}

	@Override
	protected float scaleWidth(float position) {

		return (float) (position / 8.321);
	}

	@Override
	protected int toPixelY(int position) {
		return position * 8;
	}

	@Override
	protected float scaleHeight(float position) {

		return (float) (position / 8.321);
	}

	@Override
	protected int getCellSize(int position, int position2) {
		return Position.squareIndex(position, position2);
	}

	@Override
	protected int getPieceType(int piece) {
		return Position.pieceType(piece);
	}

	@Override
	protected int getPieceColor(int piece) {
		return Position.pieceColor(piece);
	}

	public void setIfBothIsHuman(boolean isHuman) {
		bothHuman = isHuman;
	}

	public void setPgnOptions(PgnOptions pgnOptions) {
		this.pgnOptions = pgnOptions;
	}

}
