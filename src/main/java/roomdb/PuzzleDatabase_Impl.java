/*
 * Concrete Room database behind PuzzleDatabase. Its open helper delegate creates, drops, migrates
 * and validates the puzzle and puzzle-category tables at schema version 2. The invalidation
 * tracker watches both tables so LiveData queries refresh after writes, and the DAO
 * implementations are created lazily on first request. When the file opens, RoomOpenHelper
 * compares the hash stored in room_master_table with the one passed here and, after migrations,
 * runs onValidateSchema. A failed validation aborts the open with an expected/found description.
 */
package roomdb;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.puzzle.db.PuzzleCategoryDao;
import app.puzzle.db.PuzzleCategoryDaoImpl;
import app.puzzle.db.PuzzleDao;
import app.puzzle.db.PuzzleDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PuzzleDatabase_Impl extends PuzzleDatabase {
  // Cached DAO instances; volatile so an instance created under the lock is seen by later unlocked
  // reads.
  private volatile PuzzleDao _puzzleDao;

  private volatile PuzzleCategoryDao _puzzleCategoryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 2 is the schema version; a version-1 file is routed through the registered migration before
    // validation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // Builds the version-2 layout directly when the file is first created, so fresh installs
        // already have citation and the category table and never run the 1 to 2 migration.
        db.execSQL("CREATE TABLE IF NOT EXISTS `puzzle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fen` TEXT, `solutionMoves` TEXT, `totalMoves` INTEGER NOT NULL, `played` INTEGER NOT NULL, `type` INTEGER NOT NULL, `citation` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `puzzle-category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puzzleCategory` TEXT, `fileName` TEXT, `totalCount` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_puzzle-category_puzzleCategory` ON `puzzle-category` (`puzzleCategory`)");
        // A single row records the identity hash that later opens compare against, to detect a
        // schema that no longer matches.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '86a600184cb97abe03c473e3a7b0a70f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops both tables, then tells each registered callback that a destructive migration
        // happened.
        db.execSQL("DROP TABLE IF EXISTS `puzzle`");
        db.execSQL("DROP TABLE IF EXISTS `puzzle-category`");
        if (PuzzleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (PuzzleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialized and before callbacks run, so both
        // work against this open connection.
        PuzzleDatabase_Impl.this.mDatabase = db;
        PuzzleDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (PuzzleDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step to clear Room's FTS sync triggers.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Compares the expected schema of both tables with the one found on disk
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsPuzzle = new HashMap<String, TableInfo.Column>(7);
        // Column arguments are name, type, notNull, primary-key position, default and origin. Here
        // id is the only non-null TEXT-free key at position 1, the INTEGER columns are not null,
        // and the TEXT columns are nullable. A migration that created citation as NOT NULL would
        // fail this check.
        _columnsPuzzle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPuzzle.put("fen", new TableInfo.Column("fen", "TEXT", false, 0, null, 1));
        _columnsPuzzle.put("solutionMoves", new TableInfo.Column("solutionMoves", "TEXT", false, 0, null, 1));
        _columnsPuzzle.put("totalMoves", new TableInfo.Column("totalMoves", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("played", new TableInfo.Column("played", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("citation", new TableInfo.Column("citation", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPuzzle = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPuzzle = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPuzzle = new TableInfo("puzzle", _columnsPuzzle, _foreignKeysPuzzle, _indicesPuzzle);
        final TableInfo _existingPuzzle = TableInfo.read(db, "puzzle");
        // Returns on the first mismatch, so the category table is checked only after the puzzle
        // table passes.
        if (! _infoPuzzle.equals(_existingPuzzle)) {
          return new RoomOpenHelper.ValidationResult(false, "puzzle(roomdb.Puzzle).\n"
                  + " Expected:\n" + _infoPuzzle + "\n"
                  + " Found:\n" + _existingPuzzle);
        }
        final HashMap<String, TableInfo.Column> _columnsPuzzleCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsPuzzleCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPuzzleCategory.put("puzzleCategory", new TableInfo.Column("puzzleCategory", "TEXT", false, 0, null, 1));
        _columnsPuzzleCategory.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
        _columnsPuzzleCategory.put("totalCount", new TableInfo.Column("totalCount", "INTEGER", true, 0, null, 1));
        _columnsPuzzleCategory.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPuzzleCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPuzzleCategory = new HashSet<TableInfo.Index>(1);
        // The unique index must exist with this exact name on puzzleCategory; migration1To2
        // creates it under the same name, so upgraded files pass.
        _indicesPuzzleCategory.add(new TableInfo.Index("index_puzzle-category_puzzleCategory", true, Arrays.asList("puzzleCategory")));
        final TableInfo _infoPuzzleCategory = new TableInfo("puzzle-category", _columnsPuzzleCategory, _foreignKeysPuzzleCategory, _indicesPuzzleCategory);
        final TableInfo _existingPuzzleCategory = TableInfo.read(db, "puzzle-category");
        if (! _infoPuzzleCategory.equals(_existingPuzzleCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "puzzle-category(roomdb.PuzzleCategory).\n"
                  + " Expected:\n" + _infoPuzzleCategory + "\n"
                  + " Found:\n" + _existingPuzzleCategory);
        }
        // Reached only when both tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "86a600184cb97abe03c473e3a7b0a70f", "8bc176f36237d02218b887c73a8696c4");
    // The helper uses the configured database name and factory, with the callback above driving
    // create, migrate and validate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables or views, so only the two named tables are tracked; a write
    // to either notifies observers of queries that read it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "puzzle","puzzle-category");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConverters = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO implementation reports the type converter classes it needs, and Room checks that
    // they are supplied.
    _typeConverters.put(PuzzleDao.class, PuzzleDaoImpl.getRequiredConverters());
    _typeConverters.put(PuzzleCategoryDao.class, PuzzleCategoryDaoImpl.getRequiredConverters());
    return _typeConverters;
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations; upgrades rely only on the manual migration registered in PuzzleDatabase.
    return Arrays.asList();
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since both deletes block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so both tables are emptied or neither is.
      // endTransaction in finally rolls back if an exception skips setTransactionSuccessful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `puzzle`");
      _db.execSQL("DELETE FROM `puzzle-category`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  PuzzleDao puzzleDao() {
    // Returns the cached DAO without locking. The synchronized re-check stops two threads from
    // each creating one.
    if (_puzzleDao != null) {
      return _puzzleDao;
    } else {
      synchronized(this) {
        if(_puzzleDao == null) {
          _puzzleDao = new PuzzleDaoImpl(this);
        }
        return _puzzleDao;
      }
    }
  }

  @Override
  PuzzleCategoryDao categoryDao() {
    // Same lazy pattern as puzzleDao, locking on the same object.
    if (_puzzleCategoryDao != null) {
      return _puzzleCategoryDao;
    } else {
      synchronized(this) {
        if(_puzzleCategoryDao == null) {
          _puzzleCategoryDao = new PuzzleCategoryDaoImpl(this);
        }
        return _puzzleCategoryDao;
      }
    }
  }
}
