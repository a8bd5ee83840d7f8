package com.tencent.qqmusic.module.ipcframework.toolbox;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qqmusic.module.ipcframework.core.IPCData;

/**
 *
 * the object data pack to be transfer by IPC, only use as a container for the variable objects-array
 *
 * Bridge package to store bridge object datas.
 *
 */
public class BridgePackage implements Parcelable {

    public Object[] objects;

    public BridgePackage(Object[] objects) {
        this.objects = objects;
    }

    /**
     * return a BridgePackage instance which is a wrapper for the object datas of the IPCData;
     * every non-IBinder element of the IPCData is replaced by its index.
     * @param send IPCData instance
     * @return a BridgePackage instance contains object datas of the IPCData, or null if <code>send</code> is null
     */
    public static BridgePackage IPCDataToPackage(IPCData send) {
        BridgePackage bridgePackage = null;
        if (send != null) {
            Object[] objects = send.getData();
            // newObjs has the same length as the data, so indices line up. IBinder entries stay in
            // the original array, because they must travel through Binder, and leave null here.
            // For example, [binder, "a", 5] packs to [null, "a", 5] and the data becomes [binder,
            // 1, 2].
            Object[] newObjs = new Object[(objects != null) ? objects.length : 0];
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    if (!(objects[i] instanceof IBinder)) {
                        newObjs[i] = objects[i];
                        // The sender's array is changed in place. Its values come back only
                        // through toIPCData, which reset relies on.
                        objects[i] = i;
                    }
                }
            }
            bridgePackage = new BridgePackage(newObjs);
        } else {
            IPCLog.e("BridgePackage", "[IPCDataToPackage] IPCData is null");
        }
        return bridgePackage;
    }

    /**
     * replace the Int(<code>objects[i]</code>) in the <code>Object[]</code> of the IPCData with BridgePackage's <code>Object[]</code>
     * element.
     * @param recepient Ipc IPCData received by the receipent side
     * @return IPCData <code>recepient</code> whose <code>Object[]</code> has been replaced
     */
    public IPCData toIPCData(IPCData recepient) {
        if (objects != null && recepient.getData() != null) {
            for (int i = 0; i < objects.length; i++) {
                // Only Integer slots are replaced, so IBinder entries are kept. The recipient's
                // array must be at least as long as objects, or indexing fails.
                if (recepient.getData()[i] instanceof Integer) {
                    recepient.getData()[i] = objects[i];
                }
            }
        }
        return recepient;
    }

    public static final Parcelable.Creator<BridgePackage> CREATOR = new Parcelable.Creator<BridgePackage>() {
        @Override
        public BridgePackage createFromParcel(Parcel parcel) {
            return new BridgePackage(parcel);
        }

        @Override
        public BridgePackage[] newArray(int i) {
            return new BridgePackage[i];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Null and empty both write 0 and read back as null objects, which makes toIPCData a
        // no-op.
        if (objects != null && objects.length > 0) {
            parcel.writeInt(objects.length);
            for (Object o : objects) {
                parcel.writeValue(o);
            }
        } else {
            parcel.writeInt(0);
        }
    }

    public BridgePackage(Parcel reader) {
        int len = reader.readInt();
        if (len > 0) {
            objects = new Object[len];
            for (int i = 0; i < objects.length; i++) {
                // Every element must be a type that Parcel.writeValue supports.
                objects[i] = reader.readValue(BridgePackage.class.getClassLoader());
            }
        } else {
            objects = null;
        }
    }
}
