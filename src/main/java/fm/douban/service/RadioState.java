/*
 * Holds a snapshot of the radio's playback state that is sent between components as a
 * `Parcelable`. `writeToParcel` and `readFromParcel` must keep exactly the same order of values.
 * The song and token are written only when present, and the reader decides whether to read them
 * from `hasSong` and `isLogin`. The channel is preceded by its own presence byte instead.
 */
package fm.douban.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.radio.model.Channel;
import fm.douban.model.Song;
import fm.douban.model.Token;

public class RadioState implements Parcelable{
    public boolean canOp = false;
    public boolean isOffline = false;
    public boolean isPaused = false;
    public boolean isResumed = false;
    public boolean isStoped = false;
    public boolean isLike = false;
    /**
     * Defaults to channel id "1" until a state is read or set.
     */
    public String channelId = "1";
    public int playPosition = 0;
    public int playDuration = 0;
    public boolean hasSong = false;
    public Song song = null;
    public boolean isLogin = false;
    public Token token = null;
    public Channel channel = null;
    /**
     * 0 means no error; the service writes 0 to clear it before switching networks or channels.
     */
    public int errorState;
    @Override
    public String toString() {
        // Leaves out position, duration, song, token, channel, `isStoped` and `errorState`.
        return "canOp:" + canOp + " isOffline:" + isOffline + " isPaused:" + isPaused + " isLike:" + isLike + " isLogin:"
                + isLogin + " hasSong:" + hasSong + " channelId:" + channelId+" isResumed: "+isResumed;
    }
    
    public RadioState() {
    }

    public RadioState(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Booleans go out as single bytes in this fixed order, which the reader follows value by
        // value.
        out.writeByte((byte)(canOp?1:0));
        out.writeByte((byte) (isStoped ? 1 : 0));
        out.writeByte((byte) (isOffline ? 1 : 0));
        out.writeByte((byte) (isPaused ? 1 : 0));
        out.writeByte((byte) (isResumed ? 1 : 0));
        out.writeByte((byte) (isLike ? 1 : 0));
        out.writeString(channelId);
        out.writeInt(playPosition);
        out.writeInt(playDuration);
        out.writeByte((byte) (hasSong ? 1 : 0));
        // The reader reads a song only when `hasSong` is true, so `hasSong` has to match `song !=
        // null` or every later value is read from the wrong place.
        if (song != null) {
            song.writeToParcel(out, flags);
        }
        out.writeByte((byte) (isLogin ? 1 : 0));
        // As with the song, the reader relies on `isLogin` matching `token != null`.
        if(token != null){
            token.writeToParcel(out, flags);
        }
        // Unlike song and token, the channel writes its own flag byte, so its presence never
        // depends on another field.
        out.writeByte((byte) (channel != null ? 1 : 0));
        if(channel != null){
            channel.writeToParcel(out, flags);
        }
        
        // Written last to match the last read.
        out.writeInt(errorState);

    }

    public void readFromParcel(Parcel in) {
        this.canOp = in.readByte()==1;
        this.isStoped = in.readByte() == 1;
        this.isOffline = in.readByte() == 1;
        this.isPaused = in.readByte() == 1;
        this.isResumed = in.readByte() == 1;
        this.isLike = in.readByte() == 1;
        this.channelId = in.readString();
        this.playPosition = in.readInt();
        this.playDuration = in.readInt();
        this.hasSong = in.readByte() == 1;
        if (hasSong) {
            this.song = new Song(in);
        } else {
            this.song = null;
        }
        this.isLogin = in.readByte() == 1;
        if(isLogin){
            this.token = new Token(in);
        }else{
            token = null;
        }
        this.channel = in.readByte() == 1 ? new Channel(in) : null;
        
        errorState = in.readInt();
    }

    /**
     * Lets Android rebuild a state, for example from the "state" extra of a broadcast.
     */
    public static final Parcelable.Creator<RadioState> CREATOR = new Parcelable.Creator<RadioState>() {

        @Override
        public RadioState createFromParcel(Parcel source) {
            return new RadioState(source);
        }

        @Override
        public RadioState[] newArray(int size) {
            return new RadioState[size];
        }
    };
}
