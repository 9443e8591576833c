/*
 * Resumption state for a suspending loadAlbumArt call on the media notification service; resuming
 * stores the result and re-enters loadAlbumArt with this same object.
 */
package app.ui;

import com.evvolia.app.MediaNotificationService;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AlbumArtContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final MediaNotificationService service;

    public AlbumArtContinuation(MediaNotificationService mediaNotificationService, Continuation continuation) {
        super(continuation);
        this.service = mediaNotificationService;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // OR-ing Integer.MIN_VALUE sets the sign bit of label and keeps its lower 31 bits
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.service.loadAlbumArt(null, this);
    }
}
