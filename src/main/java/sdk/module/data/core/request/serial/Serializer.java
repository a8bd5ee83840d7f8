package sdk.module.data.core.request.serial;

import android.os.Parcel;

/**
 * Carries module parameters and module data across processes in a parcel.
 */
public interface Serializer {

    void write(Parcel out, int flags, Object data);

    Object read(Parcel in);
}
