package com.ixrorel.basic.refresh;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * RefreshLayout's saved state: the content offset.
 */
public class SavedState extends View.BaseSavedState {

    private final int offset;

    public SavedState(Parcelable superState, int offset) {
        super(superState);
        this.offset = offset;
    }

    private SavedState(Parcel source) {
        super(source);
        offset = source.readInt();
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(offset);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
