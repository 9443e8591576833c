/*
 * Inflates the app's layouts under the app theme and checks that the generated binding classes
 * find each view they expose, including views inside included player page layouts. The last test
 * inflates the main layout by its LayoutIds number and checks that ViewIds.versionText reaches the
 * very view that R.id.versionText does.
 */
package com.evvolia.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ContextThemeWrapper;
import android.widget.TextView;
import app.ui.LayoutIds;
import app.ui.ViewIds;
import com.evvolia.app.databinding.ActivityMainBinding;
import com.evvolia.app.databinding.FragmentMusicPlayerBinding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The layouts hold every view their binding classes look up, and the pinned ids reach their views by number. */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {
    /**
     * Wrapping the application in the app theme lets theme attributes used by the layouts resolve
     * while inflating.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_EvvoLia));

    @Test
    public void mainLayoutBindsEveryView() {
        ActivityMainBinding binding = ActivityMainBinding.inflate(inflater);
        assertNotNull(binding.viewPager);
        assertNotNull(binding.bottomNavigationView);
        assertNotNull(binding.fragmentOverlayContainer);
        assertNotNull(binding.versionText);
    }

    @Test
    public void includedPlayerPagesBindTheirViews() {
        FragmentMusicPlayerBinding binding = FragmentMusicPlayerBinding.inflate(inflater);
        assertNotNull(binding.btnGrantPermission);
        assertNotNull(binding.permissionMissingOverlay);
        // currentPage and previewPage are bindings of included layouts, so these lines also check
        // the include ids.
        assertNotNull(binding.currentPage.playPauseButton);
        assertNotNull(binding.currentPage.lyricRecyclerView);
        assertNotNull(binding.previewPage.songNameText);
    }

    @Test
    public void pinnedIdReachesItsViewByNumber() {
        View root = inflater.inflate(LayoutIds.activity_main, null);
        // Equal ids on one root return the same view, but two nulls would also pass assertSame;
        // the next line rules that case out.
        assertSame(root.findViewById(R.id.versionText), root.findViewById(ViewIds.versionText));
        assertNotNull((TextView) root.findViewById(ViewIds.versionText));
    }
}
