/*
 * Parcelable value object for one chat message: its id, sender id and nickname, direction, content
 * kind, text, read state, creation time, own open id and alarm type, plus an optional voice format
 * and PCM voice data. The constructor sets the core fields. After construction only the content,
 * voice type and PCM data can be changed through setters. writeToParcel and the private Parcel
 * constructor must keep the same field order and types, because Android's Parcel reads values by
 * position, not by name. CREATOR is the hook Android uses to rebuild instances on the receiving
 * side.
 */
package com.tencent.tws.api;

import android.os.Parcel;
import android.os.Parcelable;

public class WeChatMsgReceived implements Parcelable {
	
	/**
	 * Values for m_nMsgType, telling whether the message was received or sent.
	 */
	public static final int MSG_TYPE_RECEIVED = 1;
	public static final int MSG_TYPE_SEND = 2;

	/**
	 * Values for m_nContentType.
	 */
	public static final int CONTENT_TYPE_TEXT = 1;
	public static final int CONTENT_TYPE_VOICE = 2;
	
	/**
	 * Values for m_nReadState.
	 */
	public static final int READED = 1;
	public static final int UNREAD = 2;

	/**
	 * Values for voiceType; the public constructor never sets it, so it stays 0, matching neither
	 * constant, until setVoiceType is called.
	 */
	public static final int VOICE_TYPE_AMR = 1;
	public static final int VOICE_TYPE_PCM = 2;

	/**
	 * Android looks up this static field by name to unparcel instances; newArray supplies
	 * correctly typed arrays.
	 */
	public static final Parcelable.Creator<WeChatMsgReceived> CREATOR = new Parcelable.Creator<WeChatMsgReceived>() {

		@Override
		public WeChatMsgReceived createFromParcel(Parcel source) {
			return new WeChatMsgReceived(source);
		}

		@Override
		public WeChatMsgReceived[] newArray(int size) {
			return new WeChatMsgReceived[size];
		}
	};
	
	/**
	 * The int arguments are stored without range checks, so values outside the constants are kept
	 * as given. The PCM data starts out null.
	 */
	public WeChatMsgReceived(String strMsgId,
					  	  	 String strFromUserId,
					  	  	 String strFromUserNickName,
					  	  	 int nMsgType,
					  	  	 int nConentType,
					  	  	 String strContent,
					  	  	 int nReadState,
					  	  	 long lCreateTime,
					  	  	 String strSelfOpenId,
					  	  	 int alarmType) {
		
		this.m_strMsgId = strMsgId;
		this.m_strFromUserId = strFromUserId;
		this.m_strFromUserNickName = strFromUserNickName;
		this.m_nMsgType = nMsgType;		//MSG_TYPE_RECEIVED, MSG_TYPE_SEND
		this.m_nContentType = nConentType;//CONTENT_TYPE_TEXT, CONTENT_TYPE_VOICE
		this.m_strContent = strContent;
		this.m_nReadState = nReadState;	//READED, UNREAD
		this.m_lCreateTime = lCreateTime;
		this.m_strSelfOpenId = strSelfOpenId;
		this.m_nAlarmType = alarmType;
	}


	public int getVoiceType() {
		return voiceType;
	}


	public void setVoiceType(int voiceType) {
		this.voiceType = voiceType;
	}


	public WeChatPcmVoiceData getmWeChatPcmVoiceData() {
		return mWeChatPcmVoiceData;
	}


	public void setmWeChatPcmVoiceData(WeChatPcmVoiceData mWeChatPcmVoiceData) {
		this.mWeChatPcmVoiceData = mWeChatPcmVoiceData;
	}

	public void setM_strContent(String m_strContent) {
		this.m_strContent = m_strContent;
	}
	
	public String msgId() {
		return this.m_strMsgId;
	}
	
	public String fromUserId() {
		return this.m_strFromUserId;
	}
	
	public String fromUserNickName() {
		return this.m_strFromUserNickName;
	}
	
	public int msgType() {
		return this.m_nMsgType;
	}
	
	public int contentType() {
		return this.m_nContentType;
	}
	
	public String content() {
		return this.m_strContent;
	}
	
	public int readState() {
		return this.m_nReadState;
	}
	
	public long createTime() {
		return this.m_lCreateTime;
	}
	
	public String selfOpenId() {
		return this.m_strSelfOpenId;
	}
	
	public int getM_nAlarmType() {
		return m_nAlarmType;
	}

	/**
	 * Each field goes on its own CRLF-terminated line. Null strings print as "null" through
	 * concatenation. Voice type and PCM data are left out.
	 */
	public String msgDescription()
	{
		String strDescription = "MsgId: " + this.m_strMsgId+"\r\n";
		strDescription += "FromUseId: " + this.m_strFromUserId+"\r\n";
		strDescription += "FromUserNickName: " + this.m_strFromUserNickName+"\r\n";
		strDescription += "MsgType: " + String.valueOf(this.m_nMsgType) +"\r\n";
		strDescription += "ContentType: " + String.valueOf(this.m_nContentType) +"\r\n";
		strDescription += "Content: " + this.m_strContent +"\r\n";
		strDescription += "ReadState: " + String.valueOf(this.m_nReadState)+"\r\n";
		strDescription += "CreateTime: " + String.valueOf(this.m_lCreateTime)+"\r\n";
		strDescription += "SelfOpenId: " + this.m_strSelfOpenId+"\r\n";
		strDescription += "AlarmType: " + this.m_nAlarmType+"\r\n";
		return strDescription;
	}
	 /**
     * 描述Parcelable对象序列化类型
     * 
     * @return an integer value representing the types of objects’ kind
     */
    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * 将类的数据写入外部提供的Parcel中
     * 
     * @param dest 对象被写入的Parcel
     * 
     * @param flags 对象如何被写入的附加标志
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	// The order here is the wire format. Any added, removed or reordered field must be
    	// mirrored in the Parcel constructor, or every later read will be shifted.
    	dest.writeString(this.m_strMsgId);
		dest.writeString(this.m_strFromUserId);
		dest.writeString(this.m_strFromUserNickName);
		dest.writeInt(this.m_nMsgType);
		dest.writeInt(this.m_nContentType);
		dest.writeString(this.m_strContent);
		dest.writeInt(this.m_nReadState);
		dest.writeLong(this.m_lCreateTime);
		dest.writeString(this.m_strSelfOpenId);
		dest.writeInt(this.voiceType);
		// A null PCM object is written as a null marker, so text-only messages still parcel, and
		// readParcelable gives null back.
		dest.writeParcelable(this.mWeChatPcmVoiceData, flags);
		dest.writeInt(this.m_nAlarmType);
    }

    /**
     * Parcelable 反序列化方法
     * 
     * @param source Parcel流
     * 
     */
    private WeChatMsgReceived(Parcel source) {
    	m_strMsgId = source.readString();
		m_strFromUserId = source.readString();
		m_strFromUserNickName = source.readString();
		m_nMsgType = source.readInt();
		m_nContentType = source.readInt();
		m_strContent = source.readString();
		m_nReadState = source.readInt();
		m_lCreateTime = source.readLong();
		m_strSelfOpenId = source.readString();
		voiceType = source.readInt();
		// The class loader of WeChatPcmVoiceData lets the parceled voice object's class be
		// resolved on read.
		mWeChatPcmVoiceData = (WeChatPcmVoiceData) source.readParcelable(WeChatPcmVoiceData.class.getClassLoader());
		m_nAlarmType = source.readInt();
    }

	private String 	m_strMsgId;				//消息Id
	private String 	m_strFromUserId;		//发送方用户Id
	private String 	m_strFromUserNickName;	//发送方用户名称
	private int	   	m_nMsgType;				//消息类型，如接收消息或者发送消息 等
	private int	   	m_nContentType;			//消息内容类型，如文字类型、语音类型 等
	private String 	m_strContent;			//消息内容
	private int	   	m_nReadState;			//消息读取状态： READED, UNREAD
	private long   	m_lCreateTime;			//创建时间
	private String 	m_strSelfOpenId;		//自己的OpenId
	private int 	voiceType;
	/**
	 * Non-null only after setmWeChatPcmVoiceData or after reading a parcel that carried voice
	 * data.
	 */
	private WeChatPcmVoiceData mWeChatPcmVoiceData;
	private int 	m_nAlarmType;			//响应方式

}
