/*
 * Holds one int fold state that tells whether content is folded, unfolded or fixed, and it can be
 * filled by Gson from "displayStatus" or sent through a Parcel. A fixed state counts as expanded
 * but cannot fold, and toggle only switches between folded and unfolded.
 */
package club.daltelio.ui.home.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Foldable implements Parcelable {
    public static final int FOLD = 0;
    public static final int UNFOLD = 1;
    public static final int STATIC = 2;

    @SerializedName(value = "displayStatus")
    private int displayStatus = STATIC;

    public Foldable() {
    }

    public void setDisplayStatus(int displayStatus) {
        this.displayStatus = displayStatus;
    }

    public int getDisplayStatus() {
        return displayStatus;
    }

    public boolean isExpanded() {
        // Only FOLD, or a value outside the three constants, reads as collapsed.
        return displayStatus == UNFOLD || displayStatus == STATIC;
    }

    public boolean isFoldable() {
        return displayStatus != STATIC;
    }

    /**
     * STATIC and unknown values are left as they are, so toggling a fixed item does nothing.
     */
    public void toggle() {
        if (displayStatus == UNFOLD) {
            displayStatus = FOLD;
        } else if (displayStatus == FOLD) {
            displayStatus = UNFOLD;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parcel holds just this one int, and the Parcel constructor reads it back in the same
        // order.
        parcel.writeInt(displayStatus);
    }

    /**
     * Used by CREATOR, and it restores the state exactly, including values outside the three
     * constants.
     */
    protected Foldable(Parcel parcel) {
        displayStatus = parcel.readInt();
    }

    public static final Creator<Foldable> CREATOR = new Creator<Foldable>() {
        @Override
        public Foldable createFromParcel(Parcel parcel) {
            return new Foldable(parcel);
        }

        @Override
        public Foldable[] newArray(int i) {
            return new Foldable[i];
        }
    };
}
