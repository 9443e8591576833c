package app.ui;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.evvolia.app.AuthManager;
import com.evvolia.app.ProfileFragment;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.util.Logger;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The dialog is dismissed first in both onResponse and onFailure, so it closes whatever the
 * outcome, unless it was closed with its activity (turned or left) before the reply. Toasts use the
 * dialog's context, as the fragment may be detached by then.
 */
public final class AvatarUploadCallback implements Callback<AuthApi.AvatarUploadResponse> {
    public final ProgressDialog dialog;
    public final ProfileFragment fragment;
    public final String avatarData;

    public AvatarUploadCallback(ProgressDialog progressDialog, ProfileFragment profileFragment, String avatarData) {
        this.dialog = progressDialog;
        this.fragment = profileFragment;
        this.avatarData = avatarData;
    }

    @Override
    public final void onResponse(Call<AuthApi.AvatarUploadResponse> call, Response<AuthApi.AvatarUploadResponse> response) {
        if (dialog.getWindow().getDecorView().isAttachedToWindow()) dialog.dismiss();
        if (response.isSuccessful()) {
            AuthApi.AvatarUploadResponse body = response.body();
            // Success needs an HTTP 2xx and success == TRUE. Only then is the uploaded data URI
            // stored as the user's avatar.
            if (body != null ? Intrinsics.areEqual(body.getSuccess(), Boolean.TRUE) : false) {
                fragment.getAuthManager().updateAvatar(avatarData);
                Toast.makeText(dialog.getContext(), "头像更新成功", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached for non-2xx replies and for bodies that are null or not successful.
        Toast.makeText(dialog.getContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFailure(Call<AuthApi.AvatarUploadResponse> call, Throwable t) {
        if (dialog.getWindow().getDecorView().isAttachedToWindow()) dialog.dismiss();
        Logger.INSTANCE.e("ProfileFragment", "头像上传失败", t);
        Toast.makeText(dialog.getContext(), "网络错误: " + t.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
