package com.calrinia.inotifyos11.notificationos11;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar event of this month. It travels from UtilityService to the weather panel in a
 * Bundle, hence Parcelable. The date is the "MMM dd" string, shown in the row and sorted by.
 */
public class CalendarEvent implements Parcelable {
    private String title;
    private int color;
    private String date;
    private String id;

    public CalendarEvent(String title, int color, String date, String id) {
        this.title = title;
        this.color = color;
        this.date = date;
        this.id = id;
    }

    protected CalendarEvent(Parcel in) {
        title = in.readString();
        color = in.readInt();
        date = in.readString();
        id = in.readString();
    }

    public static final Creator<CalendarEvent> CREATOR = new Creator<CalendarEvent>() {
        @Override
        public CalendarEvent createFromParcel(Parcel in) {
            return new CalendarEvent(in);
        }

        @Override
        public CalendarEvent[] newArray(int size) {
            return new CalendarEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(color);
        dest.writeString(date);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }
}
