/*
 * Both methods pass the song back, so one callback can serve several deletions.
 */
package com.evvolia.app;

import com.evvolia.app.model.Song;

/**
 * Outcome of deleting a song's downloaded file (TaskRunnable.deleteDownloadedSong).
 */
public interface DeleteCallback {
    void onSuccess(Song song);

    void onError(Song song, String message);
}
