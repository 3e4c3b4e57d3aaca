// Stand-in for Cloud Storage for Firebase's StorageReference: a path under the storage folder; getFile
// copies the file there into the target (a missing file fails the task).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path + "/" + pathString);
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        File source = new File(System.getProperty("firebase.storage.dir", "stubs/storage"), path);
        if (!source.isFile())
            return Tasks.forException(new FirebaseException("Object does not exist at location: " + path));
        try {
            Files.copy(source.toPath(), destinationFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
