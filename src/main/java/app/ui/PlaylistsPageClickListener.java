/*
 * One OnClickListener class serves three controls of the playlists page, told apart by kind. Kind
 * 0 builds a fresh AlertDialog from dialog_create_playlist and wires its buttons to
 * DismissDialogListener and PlaylistDialogClickListener. Kind 1 checks the fragment's authManager,
 * then pushes a SharedPlaylistFragment into MainActivity's overlay container on the back stack and
 * registers an ActivityLayoutHolder that undoes the container's visibility. Every branch reads the
 * fragment only at click time through requireContext or requireActivity, so the fragment must
 * still be attached when the click arrives or those calls throw.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

import androidx.fragment.app.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.evvolia.app.AuthManager;
import com.evvolia.app.MainActivity;
import com.evvolia.app.PlaylistsFragment;
import com.evvolia.app.R;
import com.evvolia.app.SharedPlaylistFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * kind selects the action. 0 opens the create-playlist dialog, 1 opens the shared playlist
 * overlay, and any other value switches the pager.
 */
public final class PlaylistsPageClickListener implements View.OnClickListener {
    /**
     * Fixed at construction. Any value other than 0 or 1 falls through to the pager branch, so an
     * unexpected kind switches pages instead of failing.
     */
    public final int kind;
    public final PlaylistsFragment fragment;

    public PlaylistsPageClickListener(PlaylistsFragment playlistsFragment, int kind) {
        this.kind = kind;
        this.fragment = playlistsFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                PlaylistsFragment playlistsFragment = this.fragment;
                // Inflated with a null parent, so layout params declared on the root of
                // dialog_create_playlist are not applied; the AlertDialog provides the surrounding
                // frame.
                View dialogView = LayoutInflater.from(playlistsFragment.requireContext()).inflate(R.layout.dialog_create_playlist, (ViewGroup) null);
                EditText nameInput = (EditText) dialogView.findViewById(R.id.playlistNameInput);
                EditText descInput = (EditText) dialogView.findViewById(R.id.playlistDescInput);
                Button cancelButton = (Button) dialogView.findViewById(R.id.cancelButton);
                Button createButton = (Button) dialogView.findViewById(R.id.createButton);
                // Every click builds a new dialog and new button listeners, so nothing carries
                // over between one opening and the next.
                AlertDialog dialog = new AlertDialog.Builder(playlistsFragment.requireContext()).setView(dialogView).create();
                // Cancel only dismisses the dialog. The create handler receives both inputs, the
                // fragment and the dialog.
                cancelButton.setOnClickListener(new DismissDialogListener(dialog, 1));
                createButton.setOnClickListener(new PlaylistDialogClickListener(nameInput, playlistsFragment, descInput, dialog));
                dialog.show();
                break;
            case 1:
                PlaylistsFragment playlistsFragment2 = this.fragment;
                // Shared playlists require login. Without it, a toast is shown and no overlay or
                // transaction is started.
                if (!((AuthManager)playlistsFragment2.authManager.getValue()).isLoggedIn()) {
                    Toast.makeText(playlistsFragment2.requireContext(), "请先登录以使用共享歌单", Toast.LENGTH_SHORT).show();
                    break;
                }

                Activity activity = playlistsFragment2.requireActivity();
                // Only MainActivity hosts the overlay container, so other hosts ignore the click.
                if (!(activity instanceof MainActivity)) {
                    break;
                }

                // The cast result is used directly. MainActivity's layout must contain
                // fragment_overlay_container as a FrameLayout, or setVisibility below throws.
                FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.fragment_overlay_container);
                SharedPlaylistFragment sharedPlaylistFragment = new SharedPlaylistFragment();
                // The overlay container is made visible before the fragment transaction is
                // committed.
                frameLayout.setVisibility(View.VISIBLE);
                MainActivity mainActivity = (MainActivity) activity;
                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // replace, not add: any fragment already in the overlay container is removed and
                // the new SharedPlaylistFragment takes its place.
                transaction.replace(R.id.fragment_overlay_container, sharedPlaylistFragment);
                // The named back-stack entry lets Back pop the overlay. That pop changes the back
                // stack, which is the event the ActivityLayoutHolder listens for.
                transaction.addToBackStack("shared_playlist");
                // commit is asynchronous, so the fragment is attached on a later main-loop pass,
                // after the listener below is already registered.
                transaction.commit();
                FragmentManager backStackManager = mainActivity.getSupportFragmentManager();
                ActivityLayoutHolder activityLayoutHolder = new ActivityLayoutHolder(mainActivity, frameLayout);
                // Each click adds one holder; it hides the container and removes itself when the
                // back stack empties again, so only one stays registered.
                backStackManager.addOnBackStackChangedListener(activityLayoutHolder);
                break;
            default:
                Fragment hostFragment = this.fragment;
                // Fails fast when the fragment field is null, before requireActivity is reached.
                Intrinsics.checkNotNullParameter(hostFragment, "this$0");
                FragmentActivity hostActivity = hostFragment.requireActivity();
                // Only MainActivity exposes the view pager; under any other host the click does
                // nothing. Otherwise the pager moves to the zero-based item at index 2.
                if (!(hostActivity instanceof MainActivity)) {
                    break;
                }

                ((MainActivity) hostActivity).getBinding().viewPager.setCurrentItem(2);
                break;
        }
    }
}
