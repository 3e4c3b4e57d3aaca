// Stand-in for the Firebase Realtime Database's Transaction: handler, success and abort.
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    /**
     * Unlike Firebase's Result, this stub has no public isSuccess(); only this package reads its
     * fields.
     */
    public static class Result {
        final boolean committed;
        final MutableData data;

        private Result(boolean committed, MutableData data) {
            this.committed = committed;
            this.data = data;
        }
    }

    private Transaction() {
    }

    public static Result success(MutableData resultData) {
        return new Result(true, resultData);
    }

    public static Result abort() {
        return new Result(false, null);
    }
}
