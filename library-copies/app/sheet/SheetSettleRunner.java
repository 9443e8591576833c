/*
 * Coalesces settle requests for a side or bottom sheet into one animation-frame post on the
 * sheet's own view. The constructor used fixes kind, which picks the behavior class that
 * scheduleSettle casts to. Each constructor builds the posted runnable around this runner.
 */
package app.sheet;

import android.view.View;

import androidx.activity.i_2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

import viewcompat.ViewPostCompat;
import viewcompat.ViewRegistry;

public final class SheetSettleRunner {
    public final coordinator.Behavior behavior;
    public final int kind;
    /**
     * Latest requested target; every call overwrites it while the view exists, even when a post is
     * already pending.
     */
    public int pendingState;
    /**
     * Set after posting, so further calls before the runnable runs only update pendingState
     * instead of posting again; nothing in this class clears it.
     */
    public boolean posted;
    public final Runnable settleAction;

    public SheetSettleRunner(SideSheetBehavior sideSheetBehavior) {
        this.kind = 0;
        this.behavior = sideSheetBehavior;
        this.settleAction = new tasks.DispatchRunnable(13, this);
    }

    /** Remembers the target state and posts the settle action once while the sheet view is attached. */
    public final void scheduleSettle(int targetState) {
        int kind = this.kind;
        Runnable runnable = this.settleAction;
        coordinator.Behavior sheetBehavior = this.behavior;
        switch (kind) {
            case 0:
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetBehavior;
                Reference sideSheetRef = sideSheetBehavior.p;
                // A null or cleared sheet reference drops the request without touching
                // pendingState.
                if (sideSheetRef == null || sideSheetRef.get() == null) {
                    return;
                }
                this.pendingState = targetState;
                if (this.posted) {
                    return;
                }
                View sideSheetView = (View) sideSheetBehavior.p.get();
                WeakHashMap viewMap = ViewRegistry.viewMap;
                ViewPostCompat.postOnAnimation(sideSheetView, (tasks.DispatchRunnable) runnable);
                this.posted = true;
                return;
            default:
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetBehavior;
                Reference bottomSheetRef = bottomSheetBehavior.U;
                if (bottomSheetRef == null || bottomSheetRef.get() == null) {
                    return;
                }
                this.pendingState = targetState;
                if (this.posted) {
                    return;
                }
                View bottomSheetView = (View) bottomSheetBehavior.U.get();
                WeakHashMap viewMap2 = ViewRegistry.viewMap;
                ViewPostCompat.postOnAnimation(bottomSheetView, (i_2) runnable);
                this.posted = true;
                return;
        }
    }

    public SheetSettleRunner(BottomSheetBehavior bottomSheetBehavior) {
        this.kind = 1;
        this.behavior = bottomSheetBehavior;
        this.settleAction = new i_2(16, this);
    }
}
