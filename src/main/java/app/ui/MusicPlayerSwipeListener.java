/*
 * Turns a vertical drag on the player into a swipe between the current page and a preview page
 * showing the next or previous song. Gesture state lives in Ref holders supplied by the caller, so
 * the start point, the active flag and the direction survive from one touch event to the next; the
 * direction holder is also handed to the TaskRunnable run after a completed swipe. Down records
 * the start and stops running animations. Move decides once whether the drag is a vertical swipe,
 * fills the preview page and then makes both pages follow the finger. Up either finishes the swipe
 * or springs both pages back, and cancel springs them back.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.evvolia.app.MusicPlayerFragment;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.LyricParser;

import java.util.List;

import app.async.TaskRunnable;
import app.song.adapter.LyricAdapter;
import coil.Coil;
import coil.request.ImageRequest;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;

public final class MusicPlayerSwipeListener implements View.OnTouchListener {
    public final Ref.FloatRef startY;
    public final Ref.FloatRef startX;
    public final Ref.BooleanRef swipeActive;
    public final Ref.IntRef swipeDirection;
    public final MusicPlayerFragment fragment;
    /**
     * Distance between the preview page's starting spot and its rest position; it also scales
     * alpha and size while dragging.
     */
    public final float swipeOffset;
    /**
     * Vertical travel, measured at release, beyond which an active swipe completes instead of
     * springing back.
     */
    public final float swipeThreshold;

    public MusicPlayerSwipeListener(Ref.FloatRef startY, Ref.FloatRef startX, Ref.BooleanRef swipeActive, Ref.IntRef swipeDirection, MusicPlayerFragment fragment, float swipeOffset, float swipeThreshold) {
        this.startY = startY;
        this.startX = startX;
        this.swipeActive = swipeActive;
        this.swipeDirection = swipeDirection;
        this.fragment = fragment;
        this.swipeOffset = swipeOffset;
        this.swipeThreshold = swipeThreshold;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        Song previewSong;

        // getAction keeps the pointer-index bits, so secondary-pointer events match none of the
        // branches below and return false.
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            this.startY.element = event.getY();
            this.startX.element = event.getX();
            this.swipeActive.element = false;
            this.swipeDirection.element = 0;
            MusicPlayerFragment musicPlayerFragment = this.fragment;
            // Stopping both pages' animations lets a new gesture take over from wherever an
            // earlier settle animation left them.
            musicPlayerFragment.binding.currentPage.getRoot().animate().cancel();
            MusicPlayerFragment musicPlayerFragment2 = this.fragment;
            musicPlayerFragment2.binding.previewPage.getRoot().animate().cancel();
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            float deltaY = event.getY() - this.startY.element;
            // Only a drag the move branch accepted can complete; with a threshold of 100, a
            // release 150 above the start completes it, one 60 above springs back.
            if (this.swipeActive.element && Math.abs(deltaY) > this.swipeThreshold) {
                // Far enough: slide the current page out and bring the preview page in
                float targetY = this.swipeDirection.element < 0 ? -this.swipeOffset : this.swipeOffset;
                this.fragment.getAutoDownloadManager().reset();
                this.fragment.binding.currentPage.getRoot().animate().translationY(targetY).alpha(0.0f).scaleX(0.85f).scaleY(0.85f).setDuration(200L).withEndAction(new TaskRunnable(this.swipeDirection, 8, this.fragment)).start();
                this.fragment.binding.previewPage.getRoot().animate().translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();

            } else {
                this.fragment.binding.currentPage.getRoot().animate().translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();
                // The preview returns to the side it entered from: after an upward swipe (-1) it
                // slides back to +swipeOffset, below the current page, and action 3 hides it at
                // the end.
                int direction = this.swipeDirection.element < 0 ? 1 : -1;
                this.fragment.binding.previewPage.getRoot().animate().translationY(this.swipeOffset * direction).alpha(0.0f).scaleX(0.85f).scaleY(0.85f).setDuration(200L).withEndAction(new PlayerAnimationRunnable(this.fragment, 3)).start();
            }
            this.swipeActive.element = false;
            return true;
        }
        // Only move continues below. Cancel restores the current page, sends the preview back to
        // its side and hides it once its animation ends.
        if (action != MotionEvent.ACTION_MOVE) {
            if (action != MotionEvent.ACTION_CANCEL) {
                return false;
            }
            this.fragment.binding.currentPage.getRoot().animate().translationY(0.0f).alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(200L).start();
            this.fragment.binding.previewPage.getRoot().animate().translationY(this.swipeDirection.element < 0 ? this.swipeOffset : -this.swipeOffset).alpha(0.0f).scaleX(0.85f).scaleY(0.85f).setDuration(200L).withEndAction(new PlayerAnimationRunnable(this.fragment, 4)).start();
            this.swipeActive.element = false;
            return true;
        }
        float deltaY2 = event.getY() - this.startY.element;
        float deltaX = event.getX() - this.startX.element;
        // The start threshold is 20 dp in pixels, e.g. 60 at density 3.0; once a swipe is active
        // this test is skipped, so the direction stays fixed for the whole gesture.
        if (!this.swipeActive.element && Math.abs(deltaY2) > (this.fragment.getResources().getDisplayMetrics().density * 20)) {
            // A mostly sideways drag leaves the flag false, so later move events run this test
            // again.
            if (Math.abs(deltaY2) > Math.abs(deltaX)) {
                this.swipeActive.element = true;
                // Swiping up previews the next song, swiping down the previous one
                this.swipeDirection.element = deltaY2 < 0.0f ? -1 : 1;
                // When no song comes back, the preview page keeps its old content while the swipe
                // stays active.
                previewSong = this.swipeDirection.element < 0 ? this.fragment.getMusicManager().peekNext() : this.fragment.getMusicManager().peekPrevious();
                if (previewSong != null) {
                    this.fragment.binding.previewPage.songNameText.setText(previewSong.getName());
                    this.fragment.binding.previewPage.artistText.setText(previewSong.getArtist());
                    this.fragment.binding.previewPage.artistText.setVisibility(View.VISIBLE);
                    String cover = previewSong.getCover();
                    if (cover.length() > 0) {
                        ImageView imageView = this.fragment.binding.previewPage.coverImageView;
                        // Coil loads the cover asynchronously into the view, showing the
                        // placeholder until it arrives, with a 100 ms crossfade.
                        Coil.imageLoader(imageView.getContext()).enqueue(new ImageRequest.Builder(imageView.getContext()).data(cover).target(imageView).crossfade(100).placeholder(android.R.drawable.ic_menu_gallery).build());
                    } else {
                        this.fragment.binding.previewPage.coverImageView.setImageResource(android.R.drawable.ic_menu_gallery);
                    }
                    this.fragment.binding.previewPage.getRoot().setVisibility(View.VISIBLE);
                    String lyric = previewSong.getLyric();
                    if (lyric.length() > 0) {
                        // Only the first five parsed lines are shown in the preview.
                        List lines = CollectionsKt.take(LyricParser.INSTANCE.parseLyric(lyric).lines, 5);
                        this.fragment.getPreviewAdapter().setLines(lines);
                        this.fragment.binding.previewPage.lyricTitleText.setVisibility(View.VISIBLE);
                        this.fragment.binding.previewPage.lyricRecyclerView.setVisibility(View.VISIBLE);
                        this.fragment.binding.previewPage.loadingLyricText.setVisibility(View.GONE);
                    } else {
                        this.fragment.getPreviewAdapter().setLines(EmptyList.INSTANCE);
                        this.fragment.binding.previewPage.lyricTitleText.setVisibility(View.INVISIBLE);
                        this.fragment.binding.previewPage.lyricRecyclerView.setVisibility(View.INVISIBLE);
                    }
                    View root = this.fragment.binding.previewPage.getRoot();
                    Ref.IntRef swipeState = this.swipeDirection;
                    // The preview waits one offset away on the side it will come from, fully
                    // transparent: for an upward swipe at +swipeOffset, below.
                    root.setTranslationY(swipeState.element < 0 ? this.swipeOffset : -this.swipeOffset);
                    this.fragment.binding.previewPage.getRoot().setAlpha(0.0f);
                }
            }
        }
        if (this.swipeActive.element) {
            this.fragment.binding.currentPage.getRoot().setTranslationY(deltaY2);
            // Size shrinks linearly with distance: with an offset of 1000 and a drag of -500,
            // scale is 1 - 0.5 × 0.15 = 0.925 and alpha 1 - 0.5 × 0.4 = 0.8; nothing clamps these
            // past a full offset.
            float factor = 1.0f - ((Math.abs(deltaY2) / this.swipeOffset) * 0.15f);
            this.fragment.binding.currentPage.getRoot().setScaleX(factor);
            this.fragment.binding.currentPage.getRoot().setScaleY(factor);
            this.fragment.binding.currentPage.getRoot().setAlpha(1.0f - ((Math.abs(deltaY2) / this.swipeOffset) * 0.4f));
            float offsetY = this.swipeDirection.element < 0 ? this.swipeOffset : -this.swipeOffset;
            // The preview moves with the finger from its start: offset 1000 and drag -500 put it
            // at 500.
            this.fragment.binding.previewPage.getRoot().setTranslationY(offsetY + deltaY2);
            // The 1.2 factor makes the preview fully opaque after about 83% of the offset, e.g.
            // 0.6 halfway.
            this.fragment.binding.previewPage.getRoot().setAlpha((Math.abs(deltaY2) / this.swipeOffset) * 1.2f);
            // Preview scale grows from 0.85 to 1.0 over one offset, mirroring the current page's
            // shrink.
            float previewScale = 0.85f + ((Math.abs(deltaY2) / this.swipeOffset) * 0.15f);
            this.fragment.binding.previewPage.getRoot().setScaleX(previewScale);
            this.fragment.binding.previewPage.getRoot().setScaleY(previewScale);
            return true;
        }
        return false;
    }
}
