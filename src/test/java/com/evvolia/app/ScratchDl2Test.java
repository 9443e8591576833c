package com.evvolia.app;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import java.io.File;
import app.ui.PlayerStateManager;
import app.ui.ViewIds;
import com.evvolia.app.model.Song;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScratchDl2Test {
    @After
    public void tearDown() throws Exception { TestApp.resetProcess(); }

    @Test
    public void favouriteRowCachesAndDeletes() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity activity = FavoritesTest.launch();
        String user = FavoritesTest.login();
        Song s = new Song("1003", "雨后的街", "林夏", "夜行列车", "", TestApp.stub().base() + "/audio/1003.wav", 176, "", false, "", "netease", "", "", "");
        FavoritesTest.serverFavorite(user, s);
        FavoritesTest.openFavorites(activity);
        activity.favoritesFragment.refreshFavoriteList();
        TestApp.waitUntil("row", () -> FavoritesTest.list(activity).getAdapter().getItemCount() == 1);
        View row = FavoritesTest.row(FavoritesTest.list(activity), 0);
        row.findViewById(ViewIds.downloadButton).performClick();
        TestApp.waitUntil("cached toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("缓存"));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        File f = DownloadManager.getInstance().getSongFilePath(s);
        System.out.println("FILE " + f.exists() + " " + f.length());
        FavoritesTest.list(activity).getAdapter().notifyDataSetChanged();
        row = FavoritesTest.row(FavoritesTest.list(activity), 0);
        row.findViewById(ViewIds.downloadButton).performClick();
        TestApp.idle();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil("deleted toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已删除"));
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " FILE " + f.exists());

        // job 5
        PlayerStateManager.Companion.getInstance().reset();
        TestApp.idleFor(5100);
        TestApp.waitUntil("auto", () -> f.exists() && DownloadManager.getInstance().getDownloadedSongs().size() == 1);
        System.out.println("AUTO " + f.length() + " " + TestApp.stub().requests);
    }
}
