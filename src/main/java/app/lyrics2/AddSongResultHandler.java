package app.lyrics2;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evvolia.app.model.Playlist;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Result callback for addSongToPlaylist. Kind 0 shows a toast on success and on failure; any other
 * kind shows one only on success. Both kinds skip the toast unless fragment.isAdded() is true and
 * fragment.getContext() is non-null.
 */
public final class AddSongResultHandler extends Lambda implements Function1 {

	public final Playlist playlist;

	public final Context context;

	public final Fragment fragment;

	public final int kind;

	public AddSongResultHandler(Fragment fragment, Context context, Playlist playlist, int kind) {
		super(1);
		this.kind = kind;
		this.fragment = fragment;
		this.context = context;
		this.playlist = playlist;
	}

	@Override
	public final Object invoke(Object result) {
		switch (kind) {
			case 0: {
				boolean success = (Boolean) result;
				Fragment fragment = this.fragment;
				if (fragment.isAdded() && fragment.getContext() != null) {
					Context context = this.context;
					if (success) {
						String s = "已添加到歌单「" + this.playlist.getName() + "」";
						Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					}
				}

				return Unit.INSTANCE;
			}

			default: {
				boolean success = (Boolean) result;
				Fragment fragment = this.fragment;
				if (fragment.isAdded() && fragment.getContext() != null && success) {
					String s = "已添加到歌单「" + this.playlist.getName() + "」";
					Toast.makeText(this.context, s, Toast.LENGTH_SHORT).show();
				}

				return Unit.INSTANCE;
			}
		}
	}
}
