/*
 * Holds a song task's listing and syncing flags plus a song id, and writes them into and reads
 * them from an Android Parcel so the state can be passed between components; info formats the
 * three values as text for logging.
 */
package fm.douban.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SongTaskState implements Parcelable{
    public boolean listing = false;
    public boolean syncing = false;
    public String song_id = null;
    
    public SongTaskState(){};
    public SongTaskState(boolean listing, boolean syncing, String song_id) {
        this.listing = listing;
        this.syncing = syncing;
        this.song_id = song_id;
    }
    
    public SongTaskState(Parcel in) {
        this.readFromParcel(in);
    }
    
    public String info() {
        return ">> song task state: \n" +
        " listing="+this.listing+" syncing="+this.syncing+" song_id="+this.song_id+"\n";
    }

    // for parcelable
    public static final Parcelable.Creator<SongTaskState> CREATOR
    = new Parcelable.Creator<SongTaskState>() {
        public SongTaskState createFromParcel(Parcel in) {
            return new SongTaskState(in);
        }
        
        public SongTaskState[] newArray(int size) {
            return new SongTaskState[size];
        }
    };
    
    public void writeToParcel(Parcel out, int flags) {
        // Each boolean goes out as one byte, 1 for true and 0 for false; the song id follows only
        // when syncing is true, so a reader must check that flag before reading the id.
        out.writeByte((byte)(this.listing?1:0));
        out.writeByte((byte)(this.syncing?1:0));
        if (this.syncing) {
            out.writeString(this.song_id);
        }
    }
    
    public void readFromParcel(Parcel in) {
        this.listing = (in.readByte()==1)?true:false;
        this.syncing = (in.readByte()==1)?true:false;
        // Mirrors writeToParcel: the id is read only when syncing, otherwise song_id keeps
        // whatever the object already held, which is null for one built from a parcel.
        if (this.syncing) {
            this.song_id = in.readString();
        }
    }
    
    public int describeContents() {
        return 2;
    }
}
