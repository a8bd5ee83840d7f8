/*
 * A Parcelable envelope for one cross-process call and its reply. It carries the method name, an
 * optional cache key, a status Code with message, the oneWay and skipMethodCall flags, an extra
 * Bundle, an IPCException, and a positional argument list with one Class per argument. A caller
 * gets an instance from IPCSocket.method, chains args, oneWay or putExtra, and then call hands it
 * to IPCSocket.request. The reply is the same type, and its data[0] holds the return value read
 * through getResult. writeToParcel and the Parcel constructor must handle fields in the same
 * order. Binder arguments travel as IBinder and are rewrapped into their AIDL proxy on the
 * receiving side.
 */
package com.tencent.qqmusic.module.ipcframework.core;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqmusic.module.ipcframework.exception.IPCException;
import com.tencent.qqmusic.module.ipcframework.toolbox.IPCLog;
import com.tencent.qqmusic.module.ipcframework.toolbox.NullPlaceholder;
import com.tencent.qqmusic.module.ipcframework.toolbox.TransactionErrorChecker;

import java.lang.reflect.Constructor;

public class IPCData implements Parcelable {
   /**
    * Rebuilds instances through the Parcel constructor, so unmarshalling depends on the field
    * order that writeToParcel writes.
    */
   public static final Creator<IPCData> CREATOR = new Creator<IPCData>() {
      @Override
      public IPCData createFromParcel(Parcel source) {
         return new IPCData(source);
      }

      @Override
      public IPCData[] newArray(int size) {
         return new IPCData[size];
      }
   };
   private final String cacheKey;
   /**
    * Result status; getResult only reads a value when this is SUCCESS.
    */
   private Code code;
   private Object[] data;
   /**
    * Parallel to data: dataTypes[i] is the declared type of data[i], and NullPlaceholder stands
    * for a null argument. The receiving socket matches method parameters against these types.
    */
   private Class[] dataTypes;
   private IPCException exception;
   private final Bundle extra;
   private final String method;
   private String message;
   private boolean oneWay;
   /**
    * When set, the receiving IPCSocket.response does not invoke the method and only sends the
    * envelope back.
    */
   private boolean skipMethodCall;
   /**
    * Local only: writeToParcel does not write it, so an instance read from a Parcel has no socket
    * and its call methods return the default or null.
    */
   private IPCSocket socket;

   public IPCData(String method) {
      this(method, (String)null);
   }

   public IPCData(String method, String cacheKey) {
      this(method, cacheKey, IPCData.Code.NULL, (String)null);
   }

   /**
    * Null method, message and cacheKey become empty strings, so later code can call trim and
    * length on them; an empty cacheKey makes needCache false.
    */
   public IPCData(String method, String cacheKey, IPCData.Code code, String message) {
      this.code = code;
      this.method = method == null ? "" : method;
      this.message = message == null ? "" : message;
      this.cacheKey = cacheKey == null ? "" : cacheKey;
      this.extra = new Bundle();
   }

   /**
    * Reads in the exact order writeToParcel writes: code, method, message, cacheKey, oneWay,
    * skipMethodCall, extra, exception, then the argument list. Changing one side without the other
    * breaks every transaction.
    */
   public IPCData(Parcel source) {
      this.code = IPCData.Code.getCode(source.readInt());
      this.method = source.readString();
      this.message = source.readString();
      this.cacheKey = source.readString();
      boolean flag;
      if (source.readInt() == 1) {
         flag = true;
      } else {
         flag = false;
      }

      this.oneWay = flag;
      if (source.readInt() == 1) {
         flag = true;
      } else {
         flag = false;
      }

      this.skipMethodCall = flag;
      this.extra = source.readBundle(IPCData.class.getClassLoader());
      this.exception = (IPCException)source.readSerializable();
      this.readDataFromParcel(source);
   }

   /**
    * Builds a FAIL envelope with empty method and cache key whose message is the exception's
    * message; IPCSocket uses it when there is no usable request envelope.
    */
   public IPCData(IPCException exception) {
      this((String)null, (String)null, IPCData.Code.FAIL, exception.getMessage());
      this.exception = exception;
   }

   // Wraps a received binder proxy into the AIDL Stub.Proxy of the given interface type
   private Object asInterface(Object binder, String typeName) {
      try {
         // $Stub$Proxy is the binary name of the proxy class nested in an AIDL Stub; the first
         // declared constructor is taken and given the binder.
         Constructor<?> constructor = Class.forName(typeName + "$Stub$Proxy").getDeclaredConstructors()[0];
         constructor.setAccessible(true);
         return constructor.newInstance(binder);
      } catch (Exception e) {
         IPCLog.e("IPCData", "[%s][asInterface]type=%s,exception=%s", new Object[]{this.method, typeName, e.toString()});
         return binder;
      }
   }

   private void readDataFromParcel(Parcel source) {
      // Layout is a count followed by that many pairs of (serialized Class, value). A count of
      // zero or less leaves data and dataTypes null, which matchMethod treats as zero arguments.
      int count = source.readInt();
      if (count > 0) {
         this.dataTypes = new Class[count];
         this.data = new Object[count];

         for(int index = 0; index < count; ++index) {
            try {
               this.dataTypes[index] = (Class)source.readSerializable();
               Object value = source.readValue(this.getClass().getClassLoader());
               // BinderProxy is checked by class name because it is not a public type. Only a
               // binder with a known declared type is wrapped, and that type's name is used as the
               // AIDL interface name.
               if (value != null && this.dataTypes[index] != null && value.getClass().getName().equals("android.os.BinderProxy")) {
                  value = this.asInterface(value, this.dataTypes[index].getName());
               }

               this.data[index] = value;
            } catch (Exception e) {
               IPCLog.e("IPCData", "[%s][readDataAndTypesFromParcel] %s", new Object[]{this.method, e.toString()});
               this.dataTypes[index] = NullPlaceholder.class;
               this.data[index] = null;
            }
         }
      } else {
         this.dataTypes = null;
         this.data = null;
      }
   }

   /**
    * Writes the count, then a type and a value for each index; dataTypes must be at least as long
    * as data, which setData ensures. A null or empty list writes only 0.
    */
   private void writeDataToParcel(Parcel dest) {
      if (this.data != null && this.data.length > 0) {
         dest.writeInt(this.data.length);

         for(int index = 0; index < this.data.length; ++index) {
            dest.writeSerializable(this.dataTypes[index]);
            TransactionErrorChecker.writeValue(dest, this.data[index]);
         }
      } else {
         dest.writeInt(0);
      }

   }

   public IPCData args(Object... args) {
      return this.setData(args);
   }

   public IPCData blockWay() {
      this.oneWay = false;
      return this;
   }

   /**
    * Each primitive overload passes the primitive class (here int) and boxes the default; the
    * boxed result is unboxed on return.
    */
   public int call(int defaultValue) {
      return this.call(Integer.TYPE, defaultValue);
   }

   public long call(long defaultValue) {
      return this.call(Long.TYPE, defaultValue);
   }

   /**
    * Returns the whole reply envelope, or null when no socket is attached.
    */
   public IPCData call() {
      return this.socket != null ? this.socket.request(this) : null;
   }

   public <T> T call(Class<T> clazz) {
      return this.call(clazz, null);
   }

   /**
    * Returns defaultValue when there is no socket or the reply is null. Otherwise getResult
    * decides, so a FAIL reply also yields defaultValue.
    */
   public <T> T call(Class<T> clazz, T defaultValue) {
      T result = defaultValue;
      if (this.socket != null) {
         IPCData response = this.socket.request(this);
         result = defaultValue;
         if (response != null) {
            result = response.getResult(clazz, defaultValue);
         }
      }

      return result;
   }

   public boolean call(boolean defaultValue) {
      return this.call(Boolean.TYPE, defaultValue);
   }

   public char call(char defaultValue) {
      return this.call(Character.TYPE, defaultValue);
   }

   public double call(double defaultValue) {
      return this.call(Double.TYPE, defaultValue);
   }

   public float call(float defaultValue) {
      return this.call(Float.TYPE, defaultValue);
   }

   public short call(short defaultValue) {
      return this.call(Short.TYPE, defaultValue);
   }

   public String call(String defaultValue) {
      return this.call(String.class, defaultValue);
   }

   public IPCData disableMethodCall() {
      this.skipMethodCall = true;
      return this;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   public IPCData enableMethodCall() {
      this.skipMethodCall = false;
      return this;
   }

   public String getCacheKey() {
      return this.cacheKey;
   }

   public IPCData.Code getCode() {
      return this.code;
   }

   public Object[] getData() {
      return this.data;
   }

   public Class[] getDataTypes() {
      return this.dataTypes;
   }

   public IPCException getException() {
      return this.exception;
   }

   public Bundle getExtra() {
      return this.extra;
   }

   public String getMessage() {
      return this.message;
   }

   public String getMethod() {
      return this.method;
   }

   public <T> T getResult(Class<T> clazz) {
      return this.getResult(clazz, null);
   }

   public <T> T getResult(Class<T> clazz, T defaultValue) {
      // Only a SUCCESS reply with at least one data element can yield a value; every other case
      // logs the diagnostics below and returns defaultValue.
      if (this.code == IPCData.Code.SUCCESS && this.data != null && this.data.length > 0) {
         // A null result comes back as null when TransactionErrorChecker.isBasicType(clazz) is
         // false, and falls through to defaultValue otherwise. For example, data {null} read as
         // String gives null, but read as int gives the int default.
         if (this.data[0] == null && !TransactionErrorChecker.isBasicType(clazz)) {
            return null;
         }

         // The value is accepted when its class equals clazz by
         // TransactionErrorChecker.isClassEquals or is a subtype of clazz; otherwise control falls
         // through to the default.
         if (this.data[0] != null && (TransactionErrorChecker.isClassEquals(this.data[0].getClass(), clazz) || clazz.isAssignableFrom(this.data[0].getClass()))) {
            try {
               T result = (T)this.data[0];
               return result;
            } catch (Exception e) {
               IPCLog.e("IPCData", "[%s][getResult] cast fail: %s", new Object[]{this.method, e.toString()});
            }
         }
      }

      // The log records each condition tested above, to show which one sent the call to the
      // default.
      IPCLog.e("IPCData", "[%s][getResult]code=%d,message=%s,data=null?(%b),data.length=%d,data[0]!=null?(%b),clazz=null?(%b),isClassEquals?(%b),isBasicType?(%b)", new Object[]{this.method, this.code.getValue(), this.message, this.data == null, this.data != null?this.data.length:0, Boolean.valueOf(this.data != null && this.data.length > 0 && this.data[0] != null), clazz == null, Boolean.valueOf(this.data != null && this.data.length > 0 && this.data[0] != null && TransactionErrorChecker.isClassEquals(this.data[0].getClass(), clazz)), TransactionErrorChecker.isBasicType(clazz)});
      return defaultValue;
   }

   public boolean getResult(boolean defaultValue) {
      return this.getResult(Boolean.TYPE, defaultValue);
   }

   public byte getResult(byte defaultValue) {
      return this.getResult(Byte.TYPE, defaultValue);
   }

   public char getResult(char defaultValue) {
      return this.getResult(Character.TYPE, defaultValue);
   }

   public double getResult(double defaultValue) {
      return this.getResult(Double.TYPE, defaultValue);
   }

   public float getResult(float defaultValue) {
      return this.getResult(Float.TYPE, defaultValue);
   }

   public int getResult(int defaultValue) {
      return this.getResult(Integer.TYPE, defaultValue);
   }

   public long getResult(long defaultValue) {
      return this.getResult(Long.TYPE, defaultValue);
   }

   public short getResult(short defaultValue) {
      return this.getResult(Short.TYPE, defaultValue);
   }

   public boolean isOneWay() {
      return this.oneWay;
   }

   /**
    * Caching needs a non-blank method, a non-empty cacheKey and a blocking call. For example,
    * method("x") without a key has an empty key and gives false, and a oneWay call never caches
    * because it has no reply.
    */
   public boolean needCache() {
      return this.method != null && this.method.trim().length() > 0 && this.cacheKey != null && this.cacheKey.length() > 0 && !this.oneWay;
   }

   /**
    * A one-way envelope gets no reply from the peer and is excluded from caching by needCache.
    */
   public IPCData oneWay() {
      this.oneWay = true;
      return this;
   }

   public IPCData putExtra(String key, int value) {
      this.extra.putInt(key, value);
      return this;
   }

   public IPCData putExtra(String key, long value) {
      this.extra.putLong(key, value);
      return this;
   }

   public IPCData putExtra(String key, String value) {
      this.extra.putString(key, value);
      return this;
   }

   public IPCData putExtra(String key, boolean value) {
      this.extra.putBoolean(key, value);
      return this;
   }

   public IPCData removeData() {
      this.data = null;
      this.dataTypes = null;
      return this;
   }

   public IPCData removeExtra() {
      this.extra.clear();
      return this;
   }

   public IPCData removeExtra(String key) {
      this.extra.remove(key);
      return this;
   }

   public IPCData setCode(IPCData.Code code) {
      this.code = code;
      return this;
   }

   /**
    * Stores the given array itself, not a copy, and may rewrite IInterface elements in it to their
    * binders. A null or empty array leaves dataTypes as it was; removeData clears both fields.
    */
   public IPCData setData(Object... data) {
      this.data = data;
      if (this.data != null && this.data.length > 0) {
         this.dataTypes = new Class[this.data.length];

         for(int index = 0; index < this.data.length; ++index) {
            if (this.data[index] != null) {
               // An IInterface that is not itself a binder is replaced by its binder so that it
               // can be written to a Parcel.
               if (!(this.data[index] instanceof IBinder) && this.data[index] instanceof IInterface) {
                  this.data[index] = ((IInterface)this.data[index]).asBinder();
               }

               if (this.data[index] instanceof IBinder) {
                  try {
                     // The binder's interface descriptor is loaded as a class name. This resolves
                     // when the descriptor is the interface's fully qualified name; otherwise
                     // control falls through to resolveType on the binder's own class.
                     this.dataTypes[index] = Class.forName(((IBinder)this.data[index]).getInterfaceDescriptor());
                     continue;
                  } catch (Exception e) {
                     IPCLog.e("IPCData", "[%s][setData] No.%d arg exception:%s", new Object[]{this.method, index, e.toString()});
                  }
               }

               this.dataTypes[index] = TransactionErrorChecker.resolveType(this.data[index].getClass());
            } else {
               // Null arguments get a NullPlaceholder type so the receiver can still match them to
               // a non-primitive parameter.
               this.dataTypes[index] = NullPlaceholder.class;
            }
         }
      }

      return this;
   }

   /**
    * Also forces the code to FAIL and replaces the message with the exception's message.
    */
   public IPCData setException(IPCException exception) {
      this.exception = exception;
      this.code = IPCData.Code.FAIL;
      this.message = exception.getMessage();
      return this;
   }

   public IPCData setMessage(String message) {
      this.message = message == null ? "" : message;
      return this;
   }

   public IPCData setSocket(IPCSocket socket) {
      this.socket = socket;
      return this;
   }

   public boolean skipCallMethod() {
      return this.skipMethodCall;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.code.getValue());
      dest.writeString(this.method == null ? "" : this.method);
      dest.writeString(this.message == null ? "" : this.message);
      dest.writeString(this.cacheKey == null ? "" : this.cacheKey);
      int flag;
      if (this.oneWay) {
         flag = 1;
      } else {
         flag = 0;
      }

      dest.writeInt(flag);
      if (this.skipMethodCall) {
         flag = 1;
      } else {
         flag = 0;
      }

      dest.writeInt(flag);
      dest.writeBundle(this.extra);
      dest.writeSerializable(this.exception);
      this.writeDataToParcel(dest);
   }

   public static enum Code {
      NULL(0),
      SUCCESS(1),
      FAIL(-1);

      private final int value;

      private Code(int value) {
         this.value = value;
      }

      /**
       * Maps by sign, not exact value: any positive int, such as 5, gives SUCCESS, any negative
       * int gives FAIL, and 0 gives NULL.
       */
      public static IPCData.Code getCode(int value) {
         if (value > 0) {
            return SUCCESS;
         } else {
            return value < 0?FAIL:NULL;
         }
      }

      public int getValue() {
         return this.value;
      }
   }
}
