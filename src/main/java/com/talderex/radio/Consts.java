package com.talderex.radio;

/**
 * Constants of the older player screens (app/, controller/, offline/, fragment/).
 */
public class Consts {

    /** Ad places; the name is the "ad_place" value of the fetched FmAds. */
    public enum AdCategory {
        SPLASH_SCREEN("splash_screen"), SPLASH_PAUSE("splash_pause");

        private final String place;

        AdCategory(String place) {
            this.place = place;
        }

        @Override
        public String toString() {
            return place;
        }
    }

    /** How offline channels are synced; stored as its int value. */
    public enum OfflineSyncMode {
        AUTO_SYNC(0), MANUAL_SYNC(1);

        private final int value;

        OfflineSyncMode(int value) {
            this.value = value;
        }

        public int intValue() {
            return value;
        }

        /** An unknown stored value falls back to AUTO_SYNC, the default. */
        public static OfflineSyncMode from(int value) {
            for (OfflineSyncMode mode : values()) {
                if (mode.value == value) {
                    return mode;
                }
            }
            return AUTO_SYNC;
        }
    }
}
