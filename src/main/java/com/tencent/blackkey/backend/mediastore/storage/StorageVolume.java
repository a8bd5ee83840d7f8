/*
 * Holds one storage volume's id, path, description id, primary, removable and emulated flags and
 * mount state, built from a text dump, from explicit values, or from an Android Parcel. The String
 * constructor runs the dump through stripDelimiters and then parseDump; every path, from any
 * source, passes through setPath. writeToParcel and readFromParcel share one field order, and
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package com.tencent.blackkey.backend.mediastore.storage;

import android.os.Parcel;
import android.os.Parcelable;

public class StorageVolume implements Parcelable {
    private int storageId;
    private String path;
    private int descriptionId;
    private boolean primary;
    private boolean removable;
    private boolean emulated;
    private String state;

    public StorageVolume(String dump) {
        parseDump(dump);
    }

    // Reads space-separated "mKey=value" entries from a volume description.
    private void parseDump(String dump) {
        // Delimiters become spaces first, so "[mStorageId=1, mPath=/a]" splits into "",
        // "mStorageId=1", "" and "mPath=/a"; empty tokens match no key and are skipped. A value
        // holding a space or a stripped character is split at that character.
        String[] values = stripDelimiters(new String(dump)).split(" ");

        for (int i = 0; i < values.length; i++) {
            // Keys match by prefix and the value is the text after the first '='. A token with no
            // '=' gives indexOf -1, so the whole token becomes the value; for the integer keys
            // that parse fails and the field keeps its old value.
            if (values[i].startsWith("mStorageId")) {
                try {
                    storageId = Integer.parseInt(values[i].substring(values[i].indexOf("=") +
                            1).trim());
                } catch (NumberFormatException ex) {
                }
            } else if (values[i].startsWith("mPath")) {
                setPath(values[i].substring(values[i].indexOf("=") + 1).trim());
            } else if (values[i].startsWith("mDescriptionId")) {
                try {
                    descriptionId = Integer.parseInt(values[i].substring
                            (values[i].indexOf("=") + 1).trim());
                } catch (Exception ex) {
                }
            } else if (values[i].startsWith("mPrimary")) {
                try {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                    // else, such as "1" or "yes", gives false.
                    primary = Boolean.parseBoolean(values[i].substring
                            (values[i].indexOf("=") + 1).trim());
                } catch (Exception ex) {
                }
            } else if (values[i].startsWith("mRemovable")) {
                try {
                    removable = Boolean.parseBoolean(values[i].substring
                            (values[i].indexOf("=") + 1).trim());
                } catch (Exception ex) {
                }
            } else if (values[i].startsWith("mEmulated")) {
                try {
                    emulated = Boolean.parseBoolean(values[i].substring
                            (values[i].indexOf("=") + 1).trim());
                } catch (Exception ex) {
                }
            } else if (values[i].startsWith("mState")) {
                try {
                    state = values[i].substring
                            (values[i].indexOf("=") + 1).trim();
                } catch (Exception ex) {
                }
            }
        }
    }

    // Replaces brackets, braces, parentheses and commas with spaces.
    public static String stripDelimiters(String stripChars) {
        char[] string = stripChars.toCharArray();
        // Each character of the array is checked once and replaced in place; every other
        // character, including '=', is kept.
        for (int i = 0; i < string.length; i++)
            if (string[i] == '[' || string[i] == ',' || string[i] == ']' ||
                    string[i] == '{' || string[i] == '}' || string[i] == '(' || string[i] == ')')
                string[i] = ' ';
        return new String(string);
    }

    public void readFromParcel(Parcel in) {
        storageId = in.readInt();
        setPath(in.readString());
        descriptionId = in.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, as writeToParcel writes them; any
        // other int reads as false.
        primary = (in.readInt() == 1);
        removable = (in.readInt() == 1);
        emulated = (in.readInt() == 1);
        state = in.readString();
    }

    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "StorageVolume [mStorageId=" + storageId + ", mPath=" + path + ", mDescriptionId="
                + descriptionId + ", mPrimary=" + primary + ", mRemovable=" + removable
                + ", mEmulated=" + emulated + ", mState=" + state + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel exactly, since a Parcel holds values by position,
        // not by name.
        dest.writeInt(storageId);
        dest.writeString(path);
        dest.writeInt(descriptionId);
        dest.writeInt((primary) ? 1 : 0);
        dest.writeInt((removable) ? 1 : 0);
        dest.writeInt((emulated) ? 1 : 0);
        dest.writeString(state);
    }

    public static final Creator<StorageVolume> CREATOR
            = new Creator<StorageVolume>() {
        public StorageVolume createFromParcel(Parcel in) {
            return new StorageVolume(in);
        }

        public StorageVolume[] newArray(int size) {
            return new StorageVolume[size];
        }
    };

    /**
     * A null newState is ignored and the current state is kept.
     */
    protected void setState(String newState) {
        if (newState != null) {
            this.state = newState;
        }
    }

    /**
     * storageId and descriptionId stay 0 and emulated stays false with this constructor.
     */
    public StorageVolume(String volPath, boolean isPrimary, boolean isRemovable, String mountPntState) {
        setPath(volPath);
        this.primary = isPrimary;
        this.removable = isRemovable;
        this.state = mountPntState;
    }

    public StorageVolume() {
    }

    public String getPath() {
        return path;
    }

    public StorageVolume(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Null is ignored so the previous path survives. Otherwise one trailing slash is removed
     * before normalizing, e.g. "/storage/sdcard1/" becomes "/storage/sdcard1", and "/" becomes an
     * empty string.
     */
    protected void setPath(String newPath) {
        if (newPath != null) {
            this.path = newPath;
            this.path = this.path.replaceAll("/$", "");
            this.path = PathHelper.normalizePath(this.path);
        }
    }

    public void setRemovable(boolean removable) {
        this.removable = removable;
    }

    public boolean isRemovable() {
        return removable;
    }
};
