/*
 * Handles clicks on the cache manager screen, with viewType choosing the action: 0 pops the
 * fragment's back stack, 1 toggles select-all over the fragment's cache adapter and relabels the
 * button, and any other value deletes the selected cached items on a background coroutine. Each
 * branch reads state held on the shared CacheManagerFragment, so its cacheAdapter and binding must
 * be initialized before the matching button is clicked.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.evvolia.app.CacheManagerFragment;
import com.evvolia.app.databinding.FragmentCacheManagerBinding;

import app.song.adapter.SongAndPlaylistAdapter;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CacheSelectClickListener implements View.OnClickListener {
    public final CacheManagerFragment fragment;
    /**
     * Picks the branch in onClick; every value other than 0 and 1 falls to the delete branch.
     */
    public final int viewType;

    public CacheSelectClickListener(CacheManagerFragment fragment, int viewType) {
        this.viewType = viewType;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.viewType) {
            case 0: {
                // 返回上一页
                androidx.fragment.app.FragmentManager fragmentManager = this.fragment.getParentFragmentManager();
                fragmentManager.popBackStack();
                break;
            }
            case 1: {
                CacheManagerFragment fragment = this.fragment;
                // allSelected serves as the select-all flag here.
                fragment.allSelected = !fragment.allSelected;
                SongAndPlaylistAdapter adapter = fragment.cacheAdapter;
                if (adapter == null) {
                    // Reading the adapter before the fragment has set it throws here instead of
                    // continuing with a null.
                    Intrinsics.throwUninitializedPropertyAccessException("cacheAdapter");
                    throw null;
                }
                Set selected = (LinkedHashSet) adapter.selectedSongs;
                // Clearing first and refilling only when the flag is now set makes each click
                // select every item or none, whatever partial selection existed before.
                selected.clear();
                if (fragment.allSelected) {
                    selected.addAll(adapter.items);
                }
                // A full rebind is used because every row's checked state may have changed.
                adapter.notifyDataSetChanged();

                // 更新按钮文本
                FragmentCacheManagerBinding binding = fragment.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                binding.selectAllButton.setText(fragment.allSelected ? "取消全选" : "全选");
                break;
            }
            default: {
                CacheManagerFragment fragment = this.fragment;
                SongAndPlaylistAdapter adapter = fragment.cacheAdapter;
                if (adapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cacheAdapter");
                    throw null;
                }
                // Copies the selection into a new list, so the background task works on a snapshot
                // that later changes to the set do not alter.
                List selectedList = CollectionsKt.toList((LinkedHashSet) adapter.selectedSongs);
                // With nothing selected, only a short toast appears and no task is started.
                if (selectedList.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "请选择要清除的缓存", Toast.LENGTH_SHORT).show();
                } else {
                    Function2<CoroutineScope, Continuation<? super Unit>, Object> clearTask = (scope, continuation) -> BackgroundTaskCoroutineKt.deleteAllDownloads(fragment, selectedList, continuation);
                    // Runs deleteAllDownloads in a new scope on the IO dispatcher, so the click
                    // returns at once and the deletion happens off the main thread.
                    BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, clearTask);
                }
                break;
            }
        }
    }
}
