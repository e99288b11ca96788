/*
 * Parcelable wrapper for one file and a selected flag; CREATOR rebuilds it from a Parcel.
 */
package com.dranorel.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class PlaylistData implements Parcelable {
    public File path;
    public boolean isSelected;

    public PlaylistData() {
    }


    /**
     * Fields are read in the same order writeToParcel writes them: the flag byte first, then the
     * file; changing one order without the other breaks restoring.
     */
    protected PlaylistData(Parcel in) {
        isSelected = in.readByte() != 0;
        path = (File) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean is stored as one byte, 1 or 0, because it is written with writeByte.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeSerializable(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<PlaylistData> CREATOR = new Creator<PlaylistData>() {
        @Override
        public PlaylistData createFromParcel(Parcel in) {
            return new PlaylistData(in);
        }

        @Override
        public PlaylistData[] newArray(int size) {
            return new PlaylistData[size];
        }
    };

}
