// Stand-in for Cloud Storage for Firebase's FileDownloadTask: only its TaskSnapshot is used (getFile hands
// it out through a plain Task).
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
