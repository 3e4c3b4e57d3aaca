package roomdb;

import androidx.room.i0_2;
import androidx.room.i_2;
import androidx.room.o_2;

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
  // Volatile so the unlocked null check in each DAO getter sees a fully built object.
  private volatile PuzzleDao _puzzleDao;

  private volatile PuzzleCategoryDao _puzzleCategoryDao;

  @Override
  protected a1.c_2 h(i_2 config) {
    // Keep this 2 equal to the target version of migration1To2.
    final i0_2 _openCallback = new i0_2(config, new i0_2.a_2(2) {
      @Override
      public void a(a1.b_2 db) {
        // Builds the full current schema at once, including citation and the category table that
        // migration1To2 adds to older databases.
        db.x("CREATE TABLE IF NOT EXISTS `puzzle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `fen` TEXT, `solutionMoves` TEXT, `totalMoves` INTEGER NOT NULL, `played` INTEGER NOT NULL, `type` INTEGER NOT NULL, `citation` TEXT)");
        db.x("CREATE TABLE IF NOT EXISTS `puzzle-category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `puzzleCategory` TEXT, `fileName` TEXT, `totalCount` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        db.x("CREATE UNIQUE INDEX IF NOT EXISTS `index_puzzle-category_puzzleCategory` ON `puzzle-category` (`puzzleCategory`)");
        db.x("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id keeps a single row; this hash must equal the first
        // string passed after the callback.
        db.x("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '86a600184cb97abe03c473e3a7b0a70f')");
      }

      @Override
      public void b(a1.b_2 db) {
        // Only the two data tables are dropped; room_master_table stays.
        db.x("DROP TABLE IF EXISTS `puzzle`");
        db.x("DROP TABLE IF EXISTS `puzzle-category`");
        if (PuzzleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(a1.b_2 db) {
        if (PuzzleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(a1.b_2 db) {
        PuzzleDatabase_Impl.this.a = db;
        PuzzleDatabase_Impl.this.u(db);
        if (PuzzleDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = PuzzleDatabase_Impl.this.h.size(); _i < _size; _i++) {
            PuzzleDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(a1.b_2 db) {
      }

      @Override
      public void f(a1.b_2 db) {
        y0.c_2.a(db);
      }

      // Compares the expected schema of both tables with the one found on disk
      @Override
      protected i0_2.b_2 g(a1.b_2 db) {
        final HashMap<String, y0.g_2.a_2> _columnsPuzzle = new HashMap<String, y0.g_2.a_2>(7);
        // Each entry mirrors a column of the CREATE TABLE above; a column changed in one place and
        // not the other fails this check.
        _columnsPuzzle.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPuzzle.put("fen", new y0.g_2.a_2("fen", "TEXT", false, 0, null, 1));
        _columnsPuzzle.put("solutionMoves", new y0.g_2.a_2("solutionMoves", "TEXT", false, 0, null, 1));
        _columnsPuzzle.put("totalMoves", new y0.g_2.a_2("totalMoves", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("played", new y0.g_2.a_2("played", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("type", new y0.g_2.a_2("type", "INTEGER", true, 0, null, 1));
        _columnsPuzzle.put("citation", new y0.g_2.a_2("citation", "TEXT", false, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysPuzzle = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesPuzzle = new HashSet<y0.g_2.d_2>(0);
        final y0.g_2 _infoPuzzle = new y0.g_2("puzzle", _columnsPuzzle, _foreignKeysPuzzle, _indicesPuzzle);
        final y0.g_2 _existingPuzzle = y0.g_2.a(db, "puzzle");
        // Returns at the first mismatch, so a bad puzzle table hides any problem in
        // puzzle-category.
        if (! _infoPuzzle.equals(_existingPuzzle)) {
          return new i0_2.b_2(false, "puzzle(roomdb.Puzzle).\n"
                  + " Expected:\n" + _infoPuzzle + "\n"
                  + " Found:\n" + _existingPuzzle);
        }
        final HashMap<String, y0.g_2.a_2> _columnsPuzzleCategory = new HashMap<String, y0.g_2.a_2>(5);
        _columnsPuzzleCategory.put("id", new y0.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsPuzzleCategory.put("puzzleCategory", new y0.g_2.a_2("puzzleCategory", "TEXT", false, 0, null, 1));
        _columnsPuzzleCategory.put("fileName", new y0.g_2.a_2("fileName", "TEXT", false, 0, null, 1));
        _columnsPuzzleCategory.put("totalCount", new y0.g_2.a_2("totalCount", "INTEGER", true, 0, null, 1));
        _columnsPuzzleCategory.put("status", new y0.g_2.a_2("status", "INTEGER", true, 0, null, 1));
        final HashSet<y0.g_2.b_2> _foreignKeysPuzzleCategory = new HashSet<y0.g_2.b_2>(0);
        final HashSet<y0.g_2.d_2> _indicesPuzzleCategory = new HashSet<y0.g_2.d_2>(1);
        // Must match the index created above and in migration1To2, name included.
        _indicesPuzzleCategory.add(new y0.g_2.d_2("index_puzzle-category_puzzleCategory", true, Arrays.asList("puzzleCategory")));
        final y0.g_2 _infoPuzzleCategory = new y0.g_2("puzzle-category", _columnsPuzzleCategory, _foreignKeysPuzzleCategory, _indicesPuzzleCategory);
        final y0.g_2 _existingPuzzleCategory = y0.g_2.a(db, "puzzle-category");
        if (! _infoPuzzleCategory.equals(_existingPuzzleCategory)) {
          return new i0_2.b_2(false, "puzzle-category(roomdb.PuzzleCategory).\n"
                  + " Expected:\n" + _infoPuzzleCategory + "\n"
                  + " Found:\n" + _existingPuzzleCategory);
        }
        return new i0_2.b_2(true, null);
      }
    }, "86a600184cb97abe03c473e3a7b0a70f", "8bc176f36237d02218b887c73a8696c4");
    final a1.c_2.b_2 _sqliteConfig = a1.c_2.b_2.a(config.b).c(config.c).b(_openCallback).a();
    final a1.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Names must match the SQL exactly, hyphen in puzzle-category included.
    return new o_2(this, _shadowTablesMap, _viewTables, "puzzle","puzzle-category");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConverters = new HashMap<Class<?>, List<Class<?>>>();
    _typeConverters.put(PuzzleDao.class, PuzzleDaoImpl.getRequiredConverters());
    _typeConverters.put(PuzzleCategoryDao.class, PuzzleCategoryDaoImpl.getRequiredConverters());
    return _typeConverters;
  }

  @Override
  protected List<x0.a_2> j() {
    // Empty list; migration1To2 is declared in PuzzleDatabase instead.
    return Arrays.asList();
  }

  @Override
  PuzzleDao puzzleDao() {
    // Lazily built once per database; the locked recheck stops two threads creating two DAOs.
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
    // Same lazy, once-only pattern as puzzleDao().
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
