/*
 * Implements PuzzleCategoryDao over a Room database for the puzzle-category table. Inserts and
 * status updates each run in their own transaction, so a failure rolls that call back; the insert
 * adapter and update statement are built once in the constructor and reused. observeByStatus
 * returns LiveData whose Callable re-runs the bound query whenever Room reports the table changed,
 * so writes made through insert or updateStatus reach observers without further calls.
 */
package app.puzzle.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import java.util.ArrayList;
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
public final class PuzzleCategoryDaoImpl implements PuzzleCategoryDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PuzzleCategory> __insertionAdapterOfPuzzleCategory;

    private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

    public PuzzleCategoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // INSERT OR IGNORE skips a row that breaks a constraint, such as a duplicate id, and the
        // rest of the list still goes in; nullif turns id 0, the default of a new object, into
        // NULL.
        this.__insertionAdapterOfPuzzleCategory = new EntityInsertionAdapter<PuzzleCategory>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `puzzle-category` (`id`,`puzzleCategory`,`fileName`,`totalCount`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PuzzleCategory value) {
                // Bind positions 1 to 5 follow the column list in createQuery; null strings go
                // through bindNull because bindString does not take null.
                stmt.bindLong(1, value.getId());
                if (value.getPuzzleCategory() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPuzzleCategory());
                }
                if (value.getFileName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFileName());
                }
                stmt.bindLong(4, value.getTotalCount());
                stmt.bindLong(5, value.getStatus());
            }
        };
        // One statement shared across calls: each use must acquire it, bind it, and release it
        // when done.
        this.__preparedStmtOfUpdateStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE 'puzzle-category' SET status=? WHERE id=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(List<PuzzleCategory> puzzleCategories) {
        // Room throws here if this is called from inside a suspending transaction, before any
        // transaction is begun.
        __db.assertNotSuspendingTransaction();
        // The whole list is one transaction: if an insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls every row back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPuzzleCategory.insert(puzzleCategories);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateStatus(int id, int status) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStatus.acquire();
        int _argIndex = 1;
        // Parameter 1 is status and 2 is id, matching SET status=? WHERE id=?; updateStatus(7, 2)
        // runs SET status=2 WHERE id=7.
        _stmt.bindLong(_argIndex, status);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released in finally so the shared statement is returned even when the update throws.
            __preparedStmtOfUpdateStatus.release(_stmt);
        }
    }

    @Override
    public LiveData<List<PuzzleCategory>> observeByStatus(int status) {
        final String _sql = " SELECT * FROM 'puzzle-category' WHERE status=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, status);
        // Room re-runs the Callable whenever puzzle-category is invalidated while the LiveData is
        // observed; false means the query is not run in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"puzzle-category"}, false, new Callable<List<PuzzleCategory>>() {
            @Override
            public List<PuzzleCategory> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name on each run and throw if one is missing, so a
                    // renamed field needs these lookups and the SQL changed together.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPuzzleCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "puzzleCategory");
                    final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
                    final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final List<PuzzleCategory> _result = new ArrayList<PuzzleCategory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PuzzleCategory _item;
                        _item = new PuzzleCategory();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpPuzzleCategory;
                        // Text columns are checked with isNull so NULL comes back as Java null;
                        // int columns are read directly.
                        if (_cursor.isNull(_cursorIndexOfPuzzleCategory)) {
                            _tmpPuzzleCategory = null;
                        } else {
                            _tmpPuzzleCategory = _cursor.getString(_cursorIndexOfPuzzleCategory);
                        }
                        _item.setPuzzleCategory(_tmpPuzzleCategory);
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfFileName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                        }
                        _item.setFileName(_tmpFileName);
                        final int _tmpTotalCount;
                        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
                        _item.setTotalCount(_tmpTotalCount);
                        final int _tmpStatus;
                        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                        _item.setStatus(_tmpStatus);
                        _result.add(_item);
                    }
                    // No matching rows give an empty list, not null.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The query stays bound for every re-run, so it goes back to Room's pool only when
                // this Callable is finalized.
                _statement.release();
            }
        });
    }

    // Empty because no field of PuzzleCategory needs a type converter.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
