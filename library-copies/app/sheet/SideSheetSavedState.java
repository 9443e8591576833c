/*
 * Carries one side sheet state value through a Parcel, written after whatever the SavedState
 * parent writes and read back in the same order.
 */
package app.sheet;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import com.google.android.material.sidesheet.SideSheetBehavior;

import state.SavedState;

public final class SideSheetSavedState extends SavedState {
    public static final Parcelable.Creator<SideSheetSavedState> CREATOR = new parcelable.StateCreator(8);
    public final int state;

    public SideSheetSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.state = parcel.readInt();
    }

    @Override // state.SavedState, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Must stay in step with the Parcel constructor, which reads this int right after the
        // parent's data.
        parcel.writeInt(this.state);
    }

    /**
     * Starts from EMPTY_STATE, so no super state is nested, and records the behavior's h_2 at the
     * moment of saving.
     */
    public SideSheetSavedState(SideSheetBehavior sideSheetBehavior) {
        super(AbsSavedState.EMPTY_STATE);
        this.state = sideSheetBehavior.h_2;
    }
}
