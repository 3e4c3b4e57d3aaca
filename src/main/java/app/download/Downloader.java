/*
 * Runs queued downloads one at a time. Each request's URL is fetched with a bearer token and must
 * return JSON whose download_url points to a zip; the zip is saved under the request's file name
 * and extracted into a folder with the same path minus the .zip suffix. The three stages are
 * chained RxJava pipelines on the IO scheduler, and the first two start the next stage from their
 * onNext. Requests enter through enqueue, and currentRequest, callback and pendingZipPath describe
 * the single request in flight. A failing stage logs and moves to the next queued request without
 * calling the callback, and settings must be injected before the first enqueue.
 */
package app.download;

import android.util.Log;

import io.reactivex.rxjava3.schedulers.Schedulers;


import app.core.PreferenceStore;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {
    /**
     * The request in flight, or null when idle; enqueue uses null to decide whether to start right
     * away, and the error logs read its type.
     */
    private DownloadRequest currentRequest;
    /**
     * Archive extracted by the latest unzipArchive call, deleted in its onComplete; it stays set
     * if deletion fails.
     */
    private String pendingZipPath;
    /**
     * Callback of the request in flight, replaced each time requestDownloadUrl starts the next
     * request.
     */
    private DownloadCallback callback;
    /**
     * FIFO of waiting requests; it is only touched inside the synchronized enqueue and
     * startNextDownload, which share the instance lock.
     */
    Queue<DownloadRequest> requestQueue;

    /**
     * Package-private so DownloaderInjector can assign it; buildAuthToken dereferences it, so it
     * must be set before any download starts.
     */
    PreferenceStore settings;

    /**
     * Leaves settings null; DownloaderFactory.get fills it in after construction.
     */
    public Downloader() {
        Log.d("Downloader","Downloader: object created");
        requestQueue = new LinkedList<DownloadRequest>();
    }

    /**
     * Called from enqueue and from every terminal path of the stages, on IO threads. An empty
     * queue sets currentRequest to null, which marks the downloader idle so the next enqueue
     * starts immediately.
     */
    private synchronized void startNextDownload() {
        DownloadRequest request = requestQueue.poll();
        currentRequest = request;
        if (request != null)
        {
            requestDownloadUrl(request.url, request.fileName, request.callback);
        }
        else {
            Log.d("Downloader", "downloadInQueue: download is null");
        }
    }

    /**
     * Stage one: GETs the request URL on an IO thread and hands the body to the observer, which
     * parses it and starts downloadZip.
     */
    private void requestDownloadUrl(final String url, final String fileName, final DownloadCallback callback) {
        this.callback = callback;
        Observable.create(new ObservableOnSubscribe<String>() {
                              @Override
                              public void subscribe(final ObservableEmitter<String> emitter) throws Throwable {
                                  HttpURLConnection c = null;
                                  try {
                                      URL u = new URL(url);
                                      c = (HttpURLConnection) u.openConnection();
                                      c.setRequestProperty("Content-Type", "application/vnd.github+json;");
                                      // The token is rebuilt from stored settings on each request
                                      // rather than cached.
                                      c.setRequestProperty("Authorization", "Bearer " + buildAuthToken());
                                      c.setRequestMethod("GET");
                                      c.connect();
                                      int status = c.getResponseCode();
                                      // A non-200 status is only logged and reading continues;
                                      // HttpURLConnection throws from getInputStream for error
                                      // statuses, which sends the failure to onError.
                                      if (status != 200) {
                                          Log.i("Downloader", "download: onCreate::" + "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                                      }
                                      BufferedInputStream bis = new BufferedInputStream(c.getInputStream());
                                      java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                                      com.dorvolio.king.MyApp.copyStream(bis, bytes);
                                      // The whole response is kept in memory as one UTF-8 string,
                                      // so this stage expects a small JSON document rather than
                                      // the archive itself.
                                      String str = bytes.toString("UTF-8");

                                      emitter.onNext(str);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                      emitter.onError(e);
                                  } finally {
                                      if (c != null) {
                                          c.disconnect();
                                      }
                                  }
                                  emitter.onComplete();
                              }
                          }
                ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   Log.d("Downloader", "download.create.onSubscribe: ");
                               }

                               @Override
                               public void onNext(String value) {
                                   Log.d("Downloader", "download.create.onNext: ");
                                   try {
                                       // The body must be a JSON object with a string field
                                       // download_url; a missing field or non-object body throws
                                       // JSONException.
                                       JSONObject jb = new JSONObject(value);
                                       String dUrl = jb.getString("download_url");
                                       downloadZip(dUrl,fileName);
                                   } catch (JSONException e) {
                                       e.printStackTrace();
                                       Log.d("Downloader", "download.create.onNext.JSONException: " + e.getMessage());
                                       // Skipping to the next request here keeps one malformed
                                       // response from stalling the queue.
                                       startNextDownload();
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Log.d("Downloader", currentRequest.type.name() + " downloading.onError: " + e.getMessage());
                                   // The failed request is dropped and its callback is never
                                   // called.
                                   startNextDownload();
                               }

                               @Override
                               public void onComplete() {
                                   Log.d("Downloader", "download.create.onComplete: ");
                               }
                           }
                );
    }

    /**
     * Stage two: streams the archive at dUrl to disk and passes the file to unzipArchive; the
     * returned string is produced as soon as the pipeline is subscribed, before any data arrives.
     */
    private String downloadZip(final String dUrl, final String fileName) {
        Observable.create(new ObservableOnSubscribe<File>() {
                              @Override
                              public void subscribe(final ObservableEmitter<File> emitter) throws Throwable {
                                  HttpURLConnection c = null;
                                  OutputStream outputStream = null;
                                  InputStream inputStream = null;
                                  String destinationFilePath = "";
                                  try {
                                      URL u = new URL(dUrl);
                                      destinationFilePath = fileName;
                                      // Example: fileName /data/boards becomes /data/boards.zip,
                                      // while /data/boards.zip is kept as is.
                                      if (!destinationFilePath.contains(".zip"))
                                          destinationFilePath += ".zip";

                                      c = (HttpURLConnection) u.openConnection();
                                      c.setRequestProperty("Content-Type", "application/vnd.github+json;");
                                      c.setRequestProperty("Authorization", "Bearer " + buildAuthToken());
                                      c.setRequestMethod("GET");
                                      c.connect();
                                      int status = c.getResponseCode();
                                      if (status != 200) {
                                          Log.i("Downloader", "download: onCreate::" + "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                                      }
                                      inputStream = c.getInputStream();
                                      Log.d("Downloader", "destinationFilePath=" + destinationFilePath);
                                      File f = new File(destinationFilePath);
                                      // createNewFile does nothing if the file exists;
                                      // FileOutputStream then truncates it, so a repeated download
                                      // overwrites the old archive.
                                      f.createNewFile();
                                      outputStream = new FileOutputStream(destinationFilePath);

                                      // Copies in 4 KB chunks so the archive is never held whole
                                      // in memory.
                                      byte[] buffer = new byte[4096];
                                      int length;
                                      while ((length = inputStream.read(buffer)) != -1) {
                                          outputStream.write(buffer, 0, length);
                                      }
                                      emitter.onNext(f);
                                  } catch (Exception e) {
                                      e.printStackTrace();
                                      emitter.onError(e);
                                  } finally {
                                      try {
                                          if (outputStream != null) {
                                              outputStream.close();
                                          }
                                          if (inputStream != null) {
                                              inputStream.close();
                                          }
                                      } catch (IOException ignored) {
                                      }

                                      // Closing the streams before disconnecting releases the
                                      // connection's socket in the usual order; close failures are
                                      // ignored so disconnect still runs.
                                      if (c != null) {
                                          c.disconnect();
                                      }
                                  }
                                  // Only used for the two log lines; the file passed on to
                                  // unzipping came from onNext above.
                                  final File f = new File(destinationFilePath);
                                  Log.d("Downloader", "f.getParentFile().getPath()=" + f.getParent());
                                  Log.d("Downloader", "f.getName()=" + f.getName().replace(".zip", ""));

                                  emitter.onComplete();
                              }
                          }
                ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<File>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                                   Log.d("Downloader", "downloadZipAndUnzip.subscribe.onSubscribe: ");
                               }

                               @Override
                               public void onNext(File value) {
                                   Log.d("Downloader", "downloadZipAndUnzip.subscribe.onNext: filepath:" + value.getAbsolutePath());
                                   // The absolute path is handed over, so extraction writes next
                                   // to the archive regardless of the working directory.
                                   unzipArchive(value.getAbsolutePath());
                               }

                               @Override
                               public void onError(Throwable e) {
                                   Log.d("Downloader", currentRequest.type.name() + " downloadZipAndUnzip.subscribe.onError: " + e.getMessage());
                                   // The partial archive is left on disk and the queue moves on.
                                   startNextDownload();
                               }

                               @Override
                               public void onComplete() {
                                   Log.d("Downloader", "downloadZipAndUnzip.subscribe.onComplete: ");
                               }
                           }
                );
        return "Download Completed!";
    }

    // Drops the characters at every multiple of the key (starting at the key itself) from the stored token
    private String buildAuthToken() {
        String base64Token = settings.getGitAccessToken();
        int divider = settings.getAccessTokenKey();
        StringBuilder sb = new StringBuilder();
        // j counts which multiple of the key is next. Example: key 3 and an 8-character token drop
        // indexes 3 and 6, leaving 6 characters; a key of 0 drops only index 0, since 0 times any
        // j stays 0 and i has moved past it.
        int j = 1;
        for (int i = 0; i < base64Token.length(); i++) {
            if(i == divider * j)
            {
                j++;
                continue;
            }
            sb.append(base64Token.charAt(i));
        }
        return sb.toString();
    }

    private void unzipArchive(final String archivePath) {
        // Saved so onComplete can delete the archive after a successful extraction.
        pendingZipPath = archivePath;
        Observable.create(new ObservableOnSubscribe<Object>() {
                              @Override
                              public void subscribe(final ObservableEmitter<Object> emitter) throws Throwable {
                                  try {
                                      File currentFile = new File(archivePath);
                                      String destinationFilePath = currentFile.getPath();

                                      // Example: /data/boards.zip extracts into /data/boards; the
                                      // cut is at the last .zip, so /data/a.zip.zip gives
                                      // /data/a.zip.
                                      if (destinationFilePath.contains(".zip"))
                                          destinationFilePath = destinationFilePath.substring(0, destinationFilePath.lastIndexOf(".zip"));

                                      FileInputStream fin = new FileInputStream(archivePath);
                                      try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin))) {
                                          ZipEntry ze = null;
                                          byte[] buffer = new byte[1024];
                                          int count = 0;
                                          // The target folder must exist before getCanonicalPath
                                          // so the prefix check below compares real paths.
                                          new File(destinationFilePath).mkdirs();
                                          // The trailing separator stops a sibling such as
                                          // /data/boards2 from matching the /data/boards prefix.
                                          String destinationDir = new File(destinationFilePath).getCanonicalPath() + File.separator;
                                          while ((ze = zin.getNextEntry()) != null) {

                                              String zipFileName = ze.getName();

                                              // Entries whose name points outside the target folder are skipped
                                              if (!new File(destinationFilePath + "/" + zipFileName).getCanonicalPath().startsWith(destinationDir)) {
                                                  continue;
                                              }

                                              // Directory entries only create folders; their files
                                              // arrive as separate entries.
                                              if (ze.isDirectory()) {
                                                  File theDir = new File(destinationFilePath + "/" + zipFileName);
                                                  theDir.mkdirs();
                                              } else {

                                                  // Creates parent folders for files whose directory
                                                  // has no entry of its own in the archive.
                                                  new File(destinationFilePath + "/" + zipFileName).getParentFile().mkdirs();
                                                  try (FileOutputStream fout = new FileOutputStream(destinationFilePath + "/" + zipFileName)) {
                                                      while ((count = zin.read(buffer)) != -1) {
                                                          fout.write(buffer, 0, count);
                                                      }
                                                  }
                                                  // Moves the stream to the end of the entry before
                                                  // getNextEntry reads the next header.
                                                  zin.closeEntry();
                                              }
                                          }
                                      }
                                      // Emitted only after every entry is written and the zip
                                      // stream is closed by try-with-resources, which also closes
                                      // fin.
                                      emitter.onNext(archivePath);
                                      emitter.onComplete();
                                  } catch (IOException e) {
                                      e.printStackTrace();
                                      Log.d("Downloader", "unpackZip.create.IOException: " + e.getMessage());
                                      emitter.onError(e);
                                  }
                              }
                          }
                ).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d("Downloader", "unpackZip.create.onSubscribe: ");
                    }
                    @Override
                    public void onNext(Object value) {
                        Log.d("Downloader", "unpackZip.create.onNext:" + value.toString());
                    }
                    @Override
                    public void onError(Throwable e) {
                        Log.d("Downloader", currentRequest.type.name() + " unpackZip.create.onError:" + e.getMessage());
                        // A failed extraction keeps the archive on disk and skips the callback and
                        // version update.
                        startNextDownload();
                    }
                    @Override
                    public void onComplete() {
                        Log.d("Downloader", "unpackZip.create.onComplete:");
                        //Remove zip after extracting
                        if (pendingZipPath != null) {
                            File archive = new File(pendingZipPath);
                            if (archive.delete())
                                pendingZipPath = null;
                        }
                        // Only ANIMATEDEMOJI requests record their sequence as the stored update
                        // version; BOARD requests store nothing.
                        if (currentRequest != null && currentRequest.type.equals(DownloadType.ANIMATEDEMOJI)){
                            settings.setAnimatedEmojiUpdateVersion(currentRequest.sequence);
                        }
                        // Captured first because startNextDownload synchronously calls
                        // requestDownloadUrl, which overwrites the callback field with the next
                        // request's callback.
                        DownloadCallback doneCallback = callback;
                        // The queue advances before the callback runs, so a callback that enqueues
                        // more work finds the downloader already busy or idle as it should be.
                        startNextDownload();
                        if (doneCallback!=null)
                            doneCallback.onDone();
                    }
                });
    }

    /**
     * Requests are not deduplicated; the same one enqueued twice is downloaded twice. The lock
     * makes the idle check and the start atomic with respect to startNextDownload.
     */
    public synchronized void enqueue(DownloadRequest request)
    {
        requestQueue.add(request);
        if (currentRequest == null)
            startNextDownload();
        else{
            Log.d("Downloader", "downloadInQueue: pending url size::" +requestQueue.size());
        }
    }

    /**
     * The type only matters after extraction, where ANIMATEDEMOJI also saves the request's
     * sequence, and in log messages.
     */
    public enum DownloadType {
        BOARD,
        ANIMATEDEMOJI
    }

    /**
     * Holds one download's inputs; fields are package-private and read directly by the stages.
     * sequence is only used for ANIMATEDEMOJI requests.
     */
    public static class DownloadRequest{
        DownloadType type;
        String url;
        String fileName;
        int sequence;
        DownloadCallback callback;
        public DownloadRequest(DownloadType type, String url, String fileName, int sequence, DownloadCallback callback) {
            this.type = type;
            this.url = url;
            this.fileName = fileName;
            this.callback = callback;
            this.sequence = sequence;
        }
    }

    /**
     * Called on an IO thread after a successful extraction only; failed requests never call it.
     */
    public interface DownloadCallback {
        void onDone();
    }
}
