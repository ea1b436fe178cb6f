package com.dratatix.tvapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item a player result may carry back to the details page under Constants.ITEM. It holds no
 * fields: nothing in the app reads any from it, it is only handed on to navigation.
 */
public class Movie implements Parcelable {

    public Movie() {
    }

    protected Movie(Parcel in) {
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
