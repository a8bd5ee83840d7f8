/*
 * Holds the radio's status flags, current song, channel, session and play progress so they can be
 * sent as a Parcelable. writeToParcel and readFromParcel must handle the fields in exactly the
 * same order and with the same types. Booleans travel as bytes 1 or 0. Nested song, channel and
 * session objects are rebuilt with their own class loaders.
 */
package com.talderex.radio.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.talderex.fm.model.Channels;
import com.talderex.fm.model.Songs;
import com.talderex.model.Session;

//电台状态
public class RadioState implements Parcelable {

	public int errorState;

	/**
	 * Player sets this to false while a song prepares, and back to true once it starts or fails to
	 * open.
	 */
	public boolean canOp = false;

	public boolean isOffline = false;
	
	public boolean isPaused = false;
	
	public boolean isResumed = false;

	public boolean isStoped = false;

	public boolean isLike = false;

	public int playPosition = 0;

	public int playDuration = 0;

	public boolean hasSong = false;// 是否有歌,当后台没有加载到歌的情况下没有歌

	public Songs.Song song = null;

	public boolean isLogin = false;

	public Session session = null;

	public Channels.Channel channel = null;

	public RadioState() {
	}

	public RadioState(Parcel p) {
		readFromParcel(p);
	}

	@Override
	public String toString() {
		// Lists only the flags; progress, song, channel, session and errorState are left out.
		return "canOp:" + canOp + " isOffline:" + isOffline + " isPaused:"
				+ isPaused + " isLike:" + isLike + " isLogin:" + isLogin
				+ " hasSong:" + hasSong + " isResumed: "+isResumed;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the wire format: any field added or moved here must be changed identically
		// in readFromParcel.
		dest.writeByte((byte) (canOp ? 1 : 0));
		dest.writeByte((byte) (isStoped ? 1 : 0));
		dest.writeByte((byte) (isOffline ? 1 : 0));
		dest.writeByte((byte) (isPaused ? 1 : 0));
		dest.writeByte((byte) (isResumed ? 1: 0));
		dest.writeByte((byte) (isLike ? 1 : 0));
		dest.writeInt(playPosition);
		dest.writeInt(playDuration);
		dest.writeByte((byte) (hasSong ? 1 : 0));
		dest.writeParcelable(song, flags);
		dest.writeParcelable(channel, flags);
		dest.writeByte((byte) (isLogin ? 1 : 0));
		dest.writeParcelable(session, flags);
		dest.writeInt(errorState);
	}

	public void readFromParcel(Parcel p) {
		// Any byte value other than 1 reads as false.
		canOp = p.readByte() == 1;
		isStoped = p.readByte() == 1;
		isOffline = p.readByte() == 1;
		isPaused = p.readByte() == 1;
		isResumed = p.readByte() == 1;
		isLike = p.readByte() == 1;
		playPosition = p.readInt();
		playDuration = p.readInt();
		hasSong = p.readByte() == 1;
		song = p.readParcelable(Songs.Song.class.getClassLoader());
		channel = p.readParcelable(Channels.Channel.class.getClassLoader());
		isLogin = p.readByte() == 1;
		session = p.readParcelable(Session.class.getClassLoader());
		errorState = p.readInt();
	}

	/**
	 * Required by Parcelable to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<RadioState> CREATOR = new Parcelable.Creator<RadioState>() {
		@Override
		public RadioState createFromParcel(Parcel p) {
			return new RadioState(p);
		}

		@Override
		public RadioState[] newArray(int size) {
			return new RadioState[size];
		}

	};
}
