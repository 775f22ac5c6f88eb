/*
 * Runs File.delete off the main thread and hands its boolean to a DeleteCallback back on the main
 * thread.
 */
package com.mivorio.dev133737.app131212;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file in the background and reports the result on the main thread.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCallback callback;

    DeleteFileTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. False means the file was absent or could not be removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleteResult(deleted);
    }
}
