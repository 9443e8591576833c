/*
 * Loads the image behind a content Uri, crops its centre square, scales it to 256×256 and rounds
 * it with ProfileFragment.toCircleBitmap. It shows the result in the fragment's avatarView and
 * encodes it as a WebP base64 data URI. That URI goes to uploadAvatar together with the current
 * user's id, and AvatarUploadCallback then owns the ProgressDialog. Every early exit and exception
 * here dismisses the dialog itself; only on the enqueue path does it stay open for the reply.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvolia.app.AuthManager;
import com.evvolia.app.ProfileFragment;
import com.evvolia.app.api.ApiClient;
import com.evvolia.app.api.AuthApi;
import com.evvolia.app.model.UserInfo;
import com.evvolia.app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AvatarUploadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ProfileFragment fragment;
    public final Uri uri;
    public final ProgressDialog dialog;

    public AvatarUploadCoroutine(ProfileFragment profileFragment, Uri uri, ProgressDialog progressDialog, Continuation continuation) {
        super(2, continuation);
        this.fragment = profileFragment;
        this.uri = uri;
        this.dialog = progressDialog;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a fresh instance carrying the same fragment, uri and dialog for each run, as
        // SuspendLambda requires.
        return new AvatarUploadCoroutine(fragment, uri, dialog, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        AvatarUploadCoroutine coroutine = (AvatarUploadCoroutine) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // invokeSuspend has no suspension points, so the whole job runs to completion inside this
        // call and always yields Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        ProgressDialog progressDialog = this.dialog;
        try {
            Context context = fragment.requireContext();
            InputStream input = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            // openInputStream may return null; the stream is closed only when one was opened, and
            // a null stream leaves bitmap null.
            if (input != null) {
                input.close();
            }
            if (bitmap == null) {
                progressDialog.dismiss();
                Toast.makeText(context, "无法加载图片", Toast.LENGTH_SHORT).show();
                return unit;
            }
            // crop the centre square before scaling
            int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: a 400×300 image gives min 300, x offset (400−300)/2 = 50 and y offset 0, so
            // a 300×300 square is taken from the middle.
            Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, (bitmap.getHeight() - min) / 2,
                    min, min);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, 256, 256, true);
            // createScaledBitmap can return its input unchanged when it is already 256×256.
            // Recycling croppedBitmap in that case would free the very bitmap that toCircleBitmap
            // is about to read.
            if (!scaledBitmap.equals(croppedBitmap)) {
                croppedBitmap.recycle();
            }
            Bitmap circleBitmap = fragment.toCircleBitmap(scaledBitmap);
            // Recycling here needs toCircleBitmap to have returned a different bitmap than the one
            // passed in.
            scaledBitmap.recycle();
            ImageView imageView = fragment.avatarView;
            if (imageView != null) {
                imageView.setImageBitmap(circleBitmap);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            circleBitmap.compress(Bitmap.CompressFormat.WEBP, 85, byteArrayOutputStream);
            // NO_WRAP keeps the data URI on one line without line breaks.
            String dataUri = "data:image/webp;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
            UserInfo currentUser = fragment.getAuthManager().getCurrentUser();
            // With no logged-in user, the dialog closes silently, although avatarView already
            // shows the new image.
            if (currentUser == null) {
                progressDialog.dismiss();
                return unit;
            }
            ApiClient.INSTANCE.getAuthApi().uploadAvatar(new AuthApi.AvatarUploadRequest(currentUser.getUserId(), dataUri))
                    .enqueue(new AvatarUploadCallback(progressDialog, fragment, dataUri));
            return unit;
        } catch (Exception e) {
            progressDialog.dismiss();
            Logger.INSTANCE.e("ProfileFragment", "头像处理失败", e);
            // requireContext at the top throws IllegalStateException when the fragment is
            // detached, and that ends up in this catch.
            Toast.makeText(fragment.getContext(), "头像处理失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return unit;
        }
    }
}
