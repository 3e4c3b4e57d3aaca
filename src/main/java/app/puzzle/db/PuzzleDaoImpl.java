/*
 * Implements PuzzleDao over Room for the puzzle table. insert writes a list inside one
 * transaction, turning each move list into text with the shared Converters instance, and
 * observeSolved turns it back. Two shared update statements set the played code to 2 (solved) or 1
 * (unsolved) by id. The three observe methods return LiveData that Room recomputes whenever the
 * puzzle table changes, so insert, markSolved and markUnsolved refresh the solved puzzle and the
 * counts without further calls.
 */
package app.puzzle.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PuzzleDaoImpl implements PuzzleDao {
    // The Room database every query and transaction in this class goes through.
    private final RoomDatabase database;

    private final EntityInsertionAdapter<Puzzle> insertionAdapter;

    // Used in both directions for solutionMoves: listToString on insert and stringToList on read,
    // so the two must stay inverse for a move list to round-trip.
    private final Converters converters = new Converters();

    private final SharedSQLiteStatement markSolvedStatement;

    private final SharedSQLiteStatement markUnsolvedStatement;

    public PuzzleDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<Puzzle>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a conflicting row, such as a duplicate id, throw; insert then
                // skips setTransactionSuccessful and the whole list is rolled back, unlike the
                // category insert, which skips such rows. nullif stores id 0 as NULL.
                return "INSERT OR ABORT INTO `puzzle` (`id`,`fen`,`solutionMoves`,`totalMoves`,`played`,`type`,`citation`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Puzzle value) {
                stmt.bindLong(1, value.getId());
                if (value.getFen() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getFen());
                }
                final String _tmp;
                // The move list is stored as the converter's single string; a null result is bound
                // as NULL.
                _tmp = converters.listToString(value.getSolutionMoves());
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, _tmp);
                }
                // Positions 4 to 7 follow the column order totalMoves, played, type, citation.
                stmt.bindLong(4, value.getTotalMoves());
                stmt.bindLong(5, value.getPlayed());
                stmt.bindLong(6, value.getType());
                if (value.getCitation() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCitation());
                }
            }
        };
        // played=2 is the solved code listed on Puzzle.played.
        this.markSolvedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = " UPDATE puzzle SET played=2 WHERE id = ?";
                return query;
            }
        };
        // played=1 is the unsolved code listed on Puzzle.played.
        this.markUnsolvedStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String query = " UPDATE puzzle SET played=1 WHERE id=?";
                return query;
            }
        };
    }

    @Override
    public void insert(List<Puzzle> puzzles) {
        // Room throws here if this is called from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        // One transaction for the whole list, committed only when every row is written.
        database.beginTransaction();
        try {
            insertionAdapter.insert(puzzles);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<Puzzle> observeSolved() {
        // Any number of puzzles may be solved, but only the first row the cursor returns is used;
        // with no ORDER BY, SQLite decides which.
        final String sql = " SELECT * from puzzle WHERE played=2";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        // Re-run by Room whenever the puzzle table is invalidated, for example after markSolved or
        // markUnsolved.
        return database.getInvalidationTracker().createLiveData(new String[]{"puzzle"}, false, new Callable<Puzzle>() {
            @Override
            public Puzzle call() throws Exception {
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    // Columns are found by name on each run and throw if one is missing, so a
                    // renamed field needs these lookups and the SQL changed together.
                    final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    final int cursorIndexOfFen = CursorUtil.getColumnIndexOrThrow(cursor, "fen");
                    final int cursorIndexOfSolutionMoves = CursorUtil.getColumnIndexOrThrow(cursor, "solutionMoves");
                    final int cursorIndexOfTotalMoves = CursorUtil.getColumnIndexOrThrow(cursor, "totalMoves");
                    final int cursorIndexOfPlayed = CursorUtil.getColumnIndexOrThrow(cursor, "played");
                    final int cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int cursorIndexOfCitation = CursorUtil.getColumnIndexOrThrow(cursor, "citation");
                    final Puzzle _result;
                    // No solved puzzle yields null, which observers of this LiveData receive as a
                    // value.
                    if (cursor.moveToFirst()) {
                        _result = new Puzzle();
                        final int id;
                        id = cursor.getInt(cursorIndexOfId);
                        _result.setId(id);
                        final String fen;
                        if (cursor.isNull(cursorIndexOfFen)) {
                            fen = null;
                        } else {
                            fen = cursor.getString(cursorIndexOfFen);
                        }
                        _result.setFen(fen);
                        final List<String> solutionMoves;
                        final String _tmp;
                        if (cursor.isNull(cursorIndexOfSolutionMoves)) {
                            _tmp = null;
                        } else {
                            _tmp = cursor.getString(cursorIndexOfSolutionMoves);
                        }
                        // The raw text, possibly null, goes to stringToList to rebuild the move
                        // list.
                        solutionMoves = converters.stringToList(_tmp);
                        _result.setSolutionMoves(solutionMoves);
                        final int totalMoves;
                        totalMoves = cursor.getInt(cursorIndexOfTotalMoves);
                        _result.setTotalMoves(totalMoves);
                        final int played;
                        played = cursor.getInt(cursorIndexOfPlayed);
                        _result.setPlayed(played);
                        final int type;
                        type = cursor.getInt(cursorIndexOfType);
                        _result.setType(type);
                        final String citation;
                        if (cursor.isNull(cursorIndexOfCitation)) {
                            citation = null;
                        } else {
                            citation = cursor.getString(cursorIndexOfCitation);
                        }
                        _result.setCitation(citation);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursor.close();
                }
            }

            // Releases the query only when this Callable is collected, since each re-run reuses
            // its bound arguments.
            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public LiveData<Integer> observeCountByTotalMoves(int totalMoves) {
        // COUNT without GROUP BY returns exactly one row, so no match gives 0;
        // observeCountByTotalMoves(3) counts puzzles whose totalMoves is 3.
        final String sql = "SELECT COUNT(id) FROM puzzle WHERE totalMoves=?";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int numArgs = 1;
        statement.bindLong(numArgs, totalMoves);
        // The bound totalMoves stays fixed for the life of this LiveData; a different value needs
        // a new call.
        return database.getInvalidationTracker().createLiveData(new String[]{"puzzle"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    final Integer result;
                    if (cursor.moveToFirst()) {
                        final Integer tempResult;
                        // Column 0 is the single COUNT value.
                        if (cursor.isNull(0)) {
                            tempResult = null;
                        } else {
                            tempResult = cursor.getInt(0);
                        }
                        result = tempResult;
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public LiveData<Integer> observeCount() {
        // Counts rows across the whole table, with the same one-row result as
        // observeCountByTotalMoves.
        final String sql = "SELECT COUNT(id) FROM puzzle";
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"puzzle"}, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final Cursor cursor = DBUtil.query(database, statement, false, null);
                try {
                    final Integer result;
                    if (cursor.moveToFirst()) {
                        final Integer tempResult;
                        if (cursor.isNull(0)) {
                            tempResult = null;
                        } else {
                            tempResult = cursor.getInt(0);
                        }
                        result = tempResult;
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }

    @Override
    public void markSolved(int id) {
        database.assertNotSuspendingTransaction();
        // The shared statement is acquired, bound with id as its only parameter, run in a
        // transaction and released; an id with no row updates nothing and raises no error.
        final SupportSQLiteStatement stmt = markSolvedStatement.acquire();
        int _argIndex = 1;
        stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // Released in finally so the shared statement is returned even when the update throws.
            markSolvedStatement.release(stmt);
        }
    }

    @Override
    public void markUnsolved(int id) {
        database.assertNotSuspendingTransaction();
        // Same sequence as markSolved, against the statement that writes played=1.
        final SupportSQLiteStatement stmt = markUnsolvedStatement.acquire();
        int _argIndex = 1;
        stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            markUnsolvedStatement.release(stmt);
        }
    }

    // Empty because this class builds its own Converters rather than having one supplied.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
