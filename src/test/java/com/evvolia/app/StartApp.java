/*
 * Runs the app once under Robolectric instead of testing it: waits for the start-up requests and
 * at least two shown dialogs, then prints the current page and its fragment class, the bottom
 * navigation titles, the version text and the titles of dialogs still showing. Last it draws the
 * window's decor view into a bitmap and writes it as a PNG under target/screenshots.
 */
package com.evvolia.app;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import stub.StubServer;

/**
 * The start command: starts the app under Robolectric (its host here) with the stub server standing in for every
 * outside host, lets the start-up sequence run, prints what the main screen shows and saves a screenshot of it.
 * Not a test (surefire's default pattern skips it); run it with
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The stub is obtained before the app launches.
        StubServer stub = TestApp.stub();
        MainActivity activity = TestApp.launch();
        // The start-up sequence: version check, announcement, autostart prompt.
        TestApp.waitUntil("start-up", () -> stub.count("GET /api/announcement") > 0 && ShadowDialog.getShownDialogs().size() >= 2);
        // One more second after the condition so late start-up work settles before reading the
        // screen.
        TestApp.idleFor(1000);

        Menu menu = activity.binding.bottomNavigationView.getMenu();
        int page = activity.binding.viewPager.getCurrentItem();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // The checked item is wrapped in brackets: an item titled X prints as " [X]" when
            // checked and " X" otherwise.
            items.append(menu.getItem(i).isChecked() ? " [" + menu.getItem(i).getTitle() + "]" : " " + menu.getItem(i).getTitle());
        }
        StringBuilder dialogs = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.dialogTitle);
            // getShownDialogs also lists dismissed dialogs, so only showing ones that have a
            // dialogTitle view are printed.
            if (d.isShowing() && title != null) dialogs.append(" 「").append(title.getText()).append("」");
        }
        System.out.println("EvvoLia (stub server " + stub.base() + ")");
        // "f" plus the position is FragmentStateAdapter's tag for that page's fragment.
        System.out.println("页面: " + page + " " + activity.getSupportFragmentManager().findFragmentByTag("f" + page).getClass().getSimpleName());
        System.out.println("底部导航:" + items);
        System.out.println("版本: " + activity.binding.versionText.getText());
        System.out.println("对话框:" + dialogs);

        View root = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the qualifiers set a 360×640 dp
        // screen at xhdpi, twice the base density, so 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/main_screen.png");
        // Creates target/screenshots when missing; the stream below would fail without it.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("截图: " + png.getAbsolutePath());
    }
}
