/*
 * Stores one logged-in account as a Room entity and carries it across process boundaries as a
 * Parcelable. Identity is the digits-only uin plus the account type. Profile, credential and VIP
 * fields start empty or zero and are filled in afterwards by applyProfile, applyCredentials and
 * applyVipInfo.
 */
package com.tencent.blackkey.backend.frameworks.login.persistence

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.tencent.blackkey.backend.frameworks.login.model.LoginData
import com.tencent.blackkey.backend.frameworks.login.model.UserCredentials
import com.tencent.blackkey.backend.frameworks.login.model.UserVipInfo

@Entity
class User(
    @PrimaryKey
    val uin: String,
    val type: AccountType
) : Parcelable {

    /**
     * A uin such as "12345" passes and "12a45" throws. The check also runs when createFromParcel
     * rebuilds the object, so a non-digit uin fails there as well.
     */
    init {
        if (!TextUtils.isDigitsOnly(uin)) {
            throw IllegalArgumentException("only digits allowed for uin")
        }
    }

    /**
     * loginTime is copied from LoginData and expireTime from UserCredentials. Both stay 0 until
     * the matching apply method runs.
     */
    var loginTime: Long = 0
    var expireTime: Long = 0
    var level: Int = 0
    var subLevel: Int = 0

    /**
     * This column was added by the version 1 to 2 migration in UserDatabase, whose default fills
     * the rows that already exist.
     */
    var refreshKey: String = ""

    var nickName: String = ""
    var token: String = ""
    var openId: String = ""
    var accessToken: String = ""
    var musicKey: String = ""
    var authCode: String = ""
    var avatar: String = ""

    /**
     * SECRET is kept until applyCredentials replaces it with the value converted from the
     * credentials.
     */
    var loginType: LoginType = LoginType.SECRET

    var vipType: String = ""
    var vipExpire: String = ""

    /**
     * Only level 1 counts as VIP. Any other level, including 0 (the value before applyVipInfo) or
     * 2, gives false.
     */
    val isVip: Boolean
        get() = level == 1

    val isNotVip: Boolean
        get() = !isVip

    var region: String = ""

    /**
     * Only uin and type appear in the string, so tokens and keys are left out of it.
     */
    override fun toString(): String {
        return "User{uin=$uin,type=$type"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two Users with the same uin and type are equal even if their tokens, profile or VIP data
     * differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User)
            return false
        return uin == other.uin && type == other.type
    }

    /**
     * Hashes the same two fields that equals compares, using the usual multiplier of 31, so
     * hash-based collections stay consistent with equals.
     */
    override fun hashCode(): Int {
        var result = uin.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    /**
     * Write order must match createFromParcel exactly. A new field goes at the same position in
     * both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uin)
        // Enums are written as their int value and mapped back with fromValue on read.
        parcel.writeInt(type.value)
        parcel.writeString(nickName)
        parcel.writeString(token)
        parcel.writeString(openId)
        parcel.writeString(accessToken)
        parcel.writeString(refreshKey)
        parcel.writeLong(loginTime)
        parcel.writeString(musicKey)
        parcel.writeString(authCode)
        parcel.writeString(avatar)
        parcel.writeInt(loginType.value)
        parcel.writeLong(expireTime)

        parcel.writeInt(level)
        parcel.writeInt(subLevel)
        parcel.writeString(vipType)
        parcel.writeString(vipExpire)
        parcel.writeString(region)
    }

    /**
     * Overwrites all seven fields unconditionally, whereas the other two apply methods accept null
     * and then leave every field untouched.
     */
    fun applyProfile(loginData: LoginData) {
        this.nickName = loginData.nickName
        this.token = loginData.token
        this.openId = loginData.openId
        this.accessToken = loginData.accessToken
        this.refreshKey = loginData.refreshKey
        this.loginTime = loginData.loginTime
        this.region = loginData.region
    }

    /**
     * When credentials is null, nothing changes and the earlier values remain.
     */
    fun applyCredentials(credentials: UserCredentials?) {
        if (credentials != null) {
            this.musicKey = credentials.musicKey
            this.authCode = credentials.authCode
            this.avatar = credentials.avatar
            // The int from the credentials is mapped with the same LoginType.fromValue that
            // createFromParcel uses.
            this.loginType = LoginType.fromValue(credentials.loginType)
            this.expireTime = credentials.expireTime
        }
    }

    fun applyVipInfo(vipInfo: UserVipInfo?) {
        if (vipInfo != null) {
            this.level = vipInfo.level
            this.subLevel = vipInfo.subLevel
            this.vipType = vipInfo.vipType
            this.vipExpire = vipInfo.vipExpire
        }
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Parcelable lookup
     * expects.
     */
    companion object CREATOR : Parcelable.Creator<User> {

        override fun createFromParcel(parcel: Parcel): User {
            val uin = parcel.readString()
            val typeValue = parcel.readInt()
            // The uin is read first because the constructor needs it. The !! throws if the uin is
            // null, and the constructor throws on any non-digit uin.
            val user = User(uin!!, AccountType.fromValue(typeValue))
            // Every string is read with !!, so a null in any slot throws. writeToParcel only
            // writes non-null strings, so a normal round trip passes.
            user.nickName = parcel.readString()!!
            user.token = parcel.readString()!!
            user.openId = parcel.readString()!!
            user.accessToken = parcel.readString()!!
            user.refreshKey = parcel.readString()!!
            user.loginTime = parcel.readLong()
            user.musicKey = parcel.readString()!!
            user.authCode = parcel.readString()!!
            user.avatar = parcel.readString()!!
            user.loginType = LoginType.fromValue(parcel.readInt())
            user.expireTime = parcel.readLong()

            user.level = parcel.readInt()
            user.subLevel = parcel.readInt()

            user.vipType = parcel.readString()!!
            user.vipExpire = parcel.readString()!!
            user.region = parcel.readString()!!
            return user
        }

        /**
         * Returns an array of nulls of the requested size, for example 3 gives [null, null, null].
         */
        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }
}
