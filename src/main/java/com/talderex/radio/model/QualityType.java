/*
 * Stream quality levels, each bound to a bitrate in kbps, with lookups by number or text that fall
 * back to QUALITY_NORMAL, and one-step moves up or down in declaration order.
 */
package com.talderex.radio.model;

public enum QualityType {
    QUALITY_AUTO(0), QUALITY_LOW(64), QUALITY_NORMAL(128), QUALITY_HIGH(192);
    private int kbps;
    private QualityType(int kbps) {
        this.kbps = kbps;
    }
    public int kbps() {
        return kbps;
    }
    public String text() {
        return String.valueOf(kbps);
    }

    /**
     * Needs an exact kbps match: from(192) gives QUALITY_HIGH, while from(96) falls back to
     * QUALITY_NORMAL.
     */
    public static QualityType from(int kbps) {
        for (QualityType qt : QualityType.values()) {
            if (qt.kbps == kbps) {
                return qt;
            }
        }
        return QUALITY_NORMAL;
    }

    /**
     * Compares against text(), so "192" matches QUALITY_HIGH, while "96" or null fall back to
     * QUALITY_NORMAL.
     */
    public static QualityType from(String kbps) {
        for (QualityType qt : QualityType.values()) {
            if (qt.text().equals(kbps)) {
                return qt;
            }
        }
        return QUALITY_NORMAL;
    }

    public static QualityType getLower(QualityType current) {
        QualityType[] qualityTypes = QualityType.values();
        int i = 0;
        int qualityLen = qualityTypes.length;
        // 找不到时按第一个处理
        for (int j = 0; j < qualityLen; j++) {
            if (qualityTypes[j].equals(current)) {
                i = j;
                break;
            }
        }
        // Index 1 maps to itself, so QUALITY_LOW stays QUALITY_LOW and never drops to
        // QUALITY_AUTO; QUALITY_HIGH gives QUALITY_NORMAL.
        return qualityTypes[i > 1 ? (i-1) : i];
    }

    public static QualityType getHigher(QualityType current) {
        QualityType[] qualityTypes = QualityType.values();
        int i = 0;
        int qualityLen = qualityTypes.length;
        // 找不到时按第一个处理
        for (int j = 0; j < qualityLen; j++) {
            if (qualityTypes[j].equals(current)) {
                i = j;
                break;
            }
        }
        // QUALITY_AUTO steps to QUALITY_LOW, and QUALITY_HIGH, the last constant, stays put;
        // reordering the constants changes both methods' steps.
        return qualityTypes[(i < (qualityLen-1)) ? (i+1) : i];
    }

}
