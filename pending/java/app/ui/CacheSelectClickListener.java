package app.ui;

import android.view.View;
import android.widget.Toast;

import com.evvolia.app.CacheManagerFragment;
import com.evvolia.app.databinding.FragmentCacheManagerBinding;

import app.song.adapter.SongAndPlaylistAdapter;
import m6.Intrinsics;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CacheSelectClickListener implements View.OnClickListener {
    public final CacheManagerFragment fragment;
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
                androidx.fragment.app.h0 fragmentManager = this.fragment.t();
                fragmentManager.r(new androidx.fragment.app.g0_2(fragmentManager, -1, 0), false);
                break;
            }
            case 1: {
                CacheManagerFragment fragment = this.fragment;
                // bindingReady doubles as the select-all flag here.
                fragment.bindingReady = !fragment.bindingReady;
                SongAndPlaylistAdapter adapter = fragment.cacheAdapter;
                if (adapter == null) {
                    // A missing adapter throws NullPointerException instead of ignoring the click.
                    Intrinsics.k("cacheAdapter");
                    throw null;
                }
                Set selected = (LinkedHashSet) adapter.selectedSongs;
                // Selection is cleared before refilling, so after a click it is always either
                // empty or all items, whatever was partly selected before.
                selected.clear();
                if (fragment.bindingReady) {
                    selected.addAll(adapter.items);
                }
                adapter.notifyDataSetChanged();

                // 更新按钮文本
                FragmentCacheManagerBinding binding = fragment.binding;
                if (binding == null) {
                    Intrinsics.k("binding");
                    throw null;
                }
                binding.selectAllButton.setText(fragment.bindingReady ? "取消全选" : "全选");
                break;
            }
            default: {
                CacheManagerFragment fragment = this.fragment;
                SongAndPlaylistAdapter adapter = fragment.cacheAdapter;
                if (adapter == null) {
                    Intrinsics.k("cacheAdapter");
                    throw null;
                }
                List selectedList = b6.i_2.r0((LinkedHashSet) adapter.selectedSongs);
                // With nothing selected only a short toast is shown and no background task starts.
                if (selectedList.isEmpty()) {
                    Toast.makeText(fragment.Q(), "请选择要清除的缓存", 0).show();
                } else {
                    w6.v_2.m(w6.v_2.a(w6.d0_2.b), null, new BackgroundTaskCoroutine(selectedList, fragment, null, 1), 3);
                }
                break;
            }
        }
    }
}
