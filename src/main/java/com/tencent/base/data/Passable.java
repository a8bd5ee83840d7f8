/*
 * Base for objects passed through Android Parcels, where each subclass reports a type id and reads
 * and writes its own fields in one fixed order. writeToParcel wraps the destination in a
 * ParcelWriter and passes it this object. CREATOR wraps the source in a ParcelReader and returns
 * whatever that reads. instantiate builds a subclass from its class name through the no-argument
 * constructor.
 */
package com.tencent.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.base.log.Logger;

import java.io.IOException;

/**
 * 串行化基类
 */
public abstract class Passable implements Parcelable {
    /**
     * class name to class instance
     */
    public static Passable instantiate(String className) {
        Passable passable = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                // This needs an accessible no-argument constructor. A named class that is not a
                // Passable fails the cast with a ClassCastException, which is not caught here.
                passable = (Passable) clazz.newInstance();
            }
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
        return passable;
    }

    /**
     * 获得用来描述Parcelable对象的类型
     */
    public abstract int getTypeId();

    /**
     * 从读取器中获得成员参数<br />
     * <b>注：读写顺序一定要保持一致</b>
     */
    public abstract void readFields(ParcelInput in) throws IOException;

    /**
     * 将读写成员参数写到写入器中<br />
     * <b>注：读写顺序一定要保持一致</b>
     */
    public abstract void writeFields(ParcelOutput out, int flags) throws IOException;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // An IOException is only logged, so the caller of writeToParcel gets no failure signal.
        try {
            ParcelWriter output = new ParcelWriter(dest);
            output.write(this);
        } catch (IOException e) {
            Logger.e(Passable.class.getName(), "Write Parcel Failed", e);
        }
    }

    public static final Creator<Passable> CREATOR = new Creator<Passable>() {
        @Override
        public Passable createFromParcel(Parcel source) {
            Passable data = null;

            // An IOException leaves data null, so createFromParcel returns null instead of
            // throwing.
            try {
                ParcelReader indata = new ParcelReader(source);

                data = indata.read();
            } catch (IOException e) {
            }

            return data;
        }

        @Override
        public Passable[] newArray(int size) {
            return new Passable[size];
        }
    };
}
