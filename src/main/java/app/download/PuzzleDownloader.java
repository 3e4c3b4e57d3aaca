/*
 * Fetches a named puzzle file from Firebase Storage into a temporary file, then parses it on a
 * background thread into Puzzle records that are saved through the repository, and stores how many
 * were added in the preferences. The one shared instance keeps a downloading flag, so a second
 * call is turned away while a download is pending. The complete and failure listeners both clear
 * that flag, and parsing starts only after a successful completion.
 */
package app.download;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.puzzle.db.Puzzle;

import app.core.ErrorReporter;
import app.core.PreferenceStore;
import app.core.ServerLogInHelper;

import roomdb.PuzzleRepository;

public class PuzzleDownloader {

  private static PuzzleDownloader instance;
  /**
   * Set once the storage listeners are registered and cleared by either listener; while it is
   * true, downloadPuzzles returns early.
   */
  private boolean downloading;

  /**
   * Built on the first call and returned afterwards, so every caller shares the same downloading
   * flag.
   */
  public static PuzzleDownloader getInstance() {
    if (instance == null) {
      instance = new PuzzleDownloader();
    }
    return instance;
  }

  private PuzzleDownloader() {
  }

  /**
   * Runs when getFile ends either way; the file is parsed only on success, otherwise the task's
   * exception message is logged.
   */
  private void onDownloadComplete(File file, PuzzleRepository puzzleRepository, Task task) {
    downloading = false;
    if (task.isSuccessful()) {
      parsePuzzles(file, puzzleRepository);
    } else {
      Log.d("PuzzleDownloader", "downloadPuzzles: " +
              task.getException().getMessage());
    }
  }

  private void onDownloadFailure(Exception exp) {
    downloading = false;
    String err = "downloadPuzzles.onFailure: " + exp.getMessage();
    ErrorReporter.getInstance().logError("PuzzleDownloader", err);
  }

  private void parsePuzzles(final File file, PuzzleRepository puzzleRepository) {
    Thread installer =
        new Thread() {
          @Override
          public void run() {
            try {

              // The whole file is read into one string in 32 KB chunks before it is split into
              // lines.
              InputStream is = new FileInputStream(file);
              StringBuffer sb = new StringBuffer();
              byte[] buffer = new byte[1024 * 32];

              int len;
              while ((len = is.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, len));
              }
              is.close();
              String data = sb.toString();

              String[] puzzleData = data.split("\n");
              List<Puzzle> puzzles = new ArrayList<>();

              for (int i = 0; i < puzzleData.length; i++) {

                Puzzle puzzle = new Puzzle();
                // Each line: <position>@<move>~<move>~...
                String[] str = puzzleData[i].split("@");
                // Lines without exactly one '@' or with an empty side are skipped, so a trailing
                // blank line adds nothing; i still counts skipped lines.
                if (str.length == 2 && str[0].length() > 0 && str[1].length() > 0) {
                  puzzle.setFen(str[0]);

                  List<String> solutionMoves = Arrays.asList(str[1].split("~"));
                  puzzle.setSolutionMoves(solutionMoves);
                  puzzle.setTotalMoves(solutionMoves.size());
                  puzzle.setPlayed(solutionMoves.size() == 1 && i == 0 ? 2 : 0);
                  puzzle.setType(i <= 20 ? 0 : 1);
                  puzzles.add(puzzle);
                }
              }

              puzzleRepository.addPuzzles( puzzles);
              // Kept for the puzzle screen, which downloads while this count is 0.
              PreferenceStore.getInstance().setTotalPuzzleCount(puzzles.size());

              Log.i("Start", "installed...");

            } catch (Exception e) {
              Log.e("Install error", e.toString());
            }
          }
        };
    installer.start();
  }

  public void downloadPuzzles(
      ServerLogInHelper serverLogInHelper, PuzzleRepository puzzleRepository, String name) {
    Log.d("PuzzleDownloader", "downloadPuzzles: downloading started");
    if (downloading) {
      Log.d("PuzzleDownloader", "downloadPuzzles: already in queue of downloading");
      return;
    }
    try {
      StorageReference ref =
          serverLogInHelper.getStorageReference().child("/puzzlesnew/" + name);
      // The prefix is the name without ".txt"; createTempFile throws when the prefix is shorter
      // than three characters, and the catch below logs that.
      File file = File.createTempFile(name.replace(".txt", ""), "txt");
      ref.getFile(file).addOnCompleteListener(task -> onDownloadComplete(file, puzzleRepository, task))
              .addOnFailureListener(e -> onDownloadFailure(e));
      // Set only after both listeners are attached; if anything above throws, the flag stays false
      // so a later call can retry.
      downloading = true;

    } catch (Exception exp) {
      String err = "downloadPuzzles: exp:" + exp.getMessage();
      ErrorReporter.getInstance().logError("PuzzleDownloader", err);
    }
  }
}
