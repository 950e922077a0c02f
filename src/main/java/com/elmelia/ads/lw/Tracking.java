/*
 * Holds one video tracking event, stored as its index in EVENT_NAMES together with its URL and
 * offset, and carries it between Android components as a Parcelable.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

public class Tracking implements Parcelable
{

    public Tracking(String eventName, String url, String offset) {
        this.eventIndex = indexOfEvent(eventName);
        this.url = url;
        this.offset = offset;
        LVDOAdUtil.log("Tracking", "EVENT = " + this.eventIndex + "   URL = " + this.url + "   OFFSET = " + offset);
    }

    public int eventIndex;
    public String url;
    public String offset;

    /**
     * Order matters: a name's position is the eventIndex that is stored and parcelled, e.g.
     * "midpoint" is 4.
     */
    public static final String[] EVENT_NAMES = new String[]
            {
            "finalReturn",
            "impression",
            "start",
            "firstQuartile",
            "midpoint",
            "thirdQuartile",
            "complete",
            "mute",
            "unmute",
            "pause",
            "resume",
            "fullscreen",
            "close",
            "skip",
            "progress",
            "volumeChanged",
            "normalScreen"
            };

    /**
     * Linear search by exact, case-sensitive match; an unknown or null name gives -1.
     */
    public int indexOfEvent(String event) {
        for(int i =0; i<EVENT_NAMES.length; i++) {
            if(EVENT_NAMES[i].equals(event)) {
                return i;
            }
        }
        return -1;
    }

    public String getUrl() {
        return url;
    }

    public String getOffset() {
        return offset;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int id) {
        // Fields are written in the order the Parcel constructor reads them, so changing one side
        // without the other corrupts every later field.
        dest.writeInt(eventIndex);
        dest.writeString(url);
        dest.writeString(offset);
    }

    /**
     * Restores the fields directly, skipping the name lookup and logging done by the other
     * constructor.
     */
    public Tracking(Parcel in) {
        eventIndex = in.readInt();
        url = in.readString();
        offset = in.readString();
    }

    public static final Creator<Tracking> CREATOR = new Creator<Tracking>() {

        public Tracking createFromParcel(Parcel in) {
            return new Tracking(in);
        }

        public Tracking[] newArray(int size) {
            return new Tracking[size];
        }
    };

    public int getEventIndex() {
        return eventIndex;
    }
}
