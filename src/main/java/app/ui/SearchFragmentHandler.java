/*
 * Handles two callbacks for the search screen, and the variant fixed at construction chooses which
 * one runs. Variant 0 plays a tapped result unless an update is required. It resets auto-download,
 * records the requested song and plays it from the current MusicManager playlist when a song with
 * the same ID is there, or on its own otherwise, then moves MainActivity's pager to page 0. Any
 * other variant runs a search when given true: it checks login, trims the query and resets the
 * result views, cache, paging and adapter. It then launches the search on the fragment's lifecycle
 * scope.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import app.song.adapter.SongAdapter;

import com.evvolia.app.AuthManager;
import com.evvolia.app.MainActivity;
import com.evvolia.app.MusicManager;
import com.evvolia.app.SearchFragment;
import com.evvolia.app.databinding.FragmentSearchBinding;
import com.evvolia.app.model.Song;
import com.evvolia.app.util.Logger;

import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SearchFragmentHandler extends Lambda implements Function1 {
    public final int variant;
    public final SearchFragment fragment;

    public SearchFragmentHandler(SearchFragment fragment, int variant) {
        super(1);
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (variant) {
            case 0:
                Song song = (Song) value;
                Intrinsics.checkNotNullParameter(song, "it");
                MusicManager.Companion companion = MusicManager.Companion;
                companion.getClass();
                // While the update flag is set, playback is refused with a toast and nothing else
                // changes.
                boolean updateRequired = MusicManager.isUpdateRequired;
                SearchFragment fragment = this.fragment;
                if (!updateRequired) {
                    ((AutoDownloadManager) fragment.autoDownloadManager.getValue()).reset();
                    Context context = fragment.requireContext();
                    Toast.makeText(context, "正在加载: " + song.getName(), Toast.LENGTH_SHORT).show();
                    MusicManager manager = companion.getInstance();
                    manager.setRequestedSong(song.getId(), song.getName());
                    List<Song> playlist = manager.getPlaylist();
                    Iterator<Song> iterator = playlist.iterator();
                    int i = 0;
                    // Matches by song ID, not by equality: for playlist IDs [a, b, c] and a tapped
                    // song with ID b, i ends at 1, and with no match i becomes -1.
                    while (true) {
                        if (!iterator.hasNext()) {
                            i = -1;
                            break;
                        }
                        if (Intrinsics.areEqual(iterator.next().getId(), song.getId()))
                            break;
                        i++;
                    }
                    // A match reuses the existing playlist and plays at that index; otherwise
                    // playSong receives the song on its own.
                    if (i != -1) {
                        manager.setPlaylistWithTarget(playlist, i, song.getId(), song.getName());
                        manager.playSongAt(fragment.requireContext(), i);
                    } else {
                        manager.playSong(fragment.requireContext(), song);
                    }
                    FragmentActivity activity = fragment.requireActivity();
                    // Only a MainActivity host has the pager, so any other host skips the page
                    // switch.
                    if (activity instanceof MainActivity) {
                        MainActivity mainActivity = (MainActivity) activity;
                        mainActivity.getBinding().viewPager.setCurrentItem(0);
                    }
                } else {
                    // Duration 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(fragment.requireContext(), "请先更新到最新版本", 0).show();
                }
                return Unit.INSTANCE;
            default:
                Boolean bool = (Boolean) value;
                // A false value ends the callback without any action.
                if (bool.booleanValue()) {
                    SearchFragment fragment2 = this.fragment;
                    // A logged-out user gets a toast and no search runs.
                    if (!((AuthManager) fragment2.lazyAuthManager.getValue()).isLoggedIn()) {
                        Logger.INSTANCE.d("SearchFragment", "用户未登录，阻止搜索");
                        Context context = fragment2.requireContext();
                        Toast.makeText(context, "请先登录后再搜索", Toast.LENGTH_SHORT).show();
                    } else {
                        Logger logger = Logger.INSTANCE;
                        logger.d("SearchFragment", "允许搜索");
                        FragmentSearchBinding binding = fragment2.binding;
                        // The binding is read again and null-checked before each use; if it was
                        // never assigned, the lateinit check throws.
                        if (binding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }
                        // Trimming makes a query of only spaces count as empty, which shows the
                        // prompt toast instead of searching.
                        String query = StringsKt.trim((CharSequence) binding.searchEditText.getText().toString()).toString();
                        if (query.length() > 0) {
                            logger.d("SearchFragment", "执行搜索: ".concat(query));
                            ((AutoDownloadManager) fragment2.autoDownloadManager.getValue()).reset();
                            FragmentSearchBinding binding1 = fragment2.binding;
                            if (binding1 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            // The empty message and the result list are hidden and the loading
                            // text is shown before the search starts.
                            binding1.emptyText.setVisibility(View.GONE);
                            FragmentSearchBinding binding2 = fragment2.binding;
                            if (binding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            binding2.songsRecyclerView.setVisibility(View.GONE);
                            FragmentSearchBinding binding3 = fragment2.binding;
                            if (binding3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            binding3.loadingText.setVisibility(View.VISIBLE);
                            // Cache, page number and adapter contents are reset together, so a new
                            // query starts at page 0 with nothing left from the previous one.
                            fragment2.resultCache.clear();
                            fragment2.pageNumber = 0;
                            SongAdapter songAdapter = fragment2.songAdapter;
                            if (songAdapter == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("songAdapter");
                                throw null;
                            }
                            songAdapter.songs.clear();
                            // notifyDataSetChanged makes the RecyclerView rebind to the now empty
                            // list.
                            songAdapter.notifyDataSetChanged();
                            // The lifecycle scope cancels the search when the fragment's lifecycle
                            // is destroyed; the trimmed query is captured for the call.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment2), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> BackgroundTaskCoroutineKt.searchWithCallback(fragment2, query, continuation));
                        } else {
                            Context context = fragment2.requireContext();
                            Toast.makeText(context, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
