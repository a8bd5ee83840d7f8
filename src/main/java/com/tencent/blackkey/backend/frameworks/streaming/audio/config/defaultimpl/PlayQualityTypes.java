/*
 * Defines integer codes for audio play quality, each pairing a format and bitrate with a usage
 * tier; the codes run without gaps from 0 to 28, and -1 stands for no quality.
 */
package com.tencent.blackkey.backend.frameworks.streaming.audio.config.defaultimpl;

/**
 * As an annotation type, each field here is implicitly public static final, so the codes can be
 * used as compile-time constants.
 */
public @interface PlayQualityTypes {
    // 普通品质
    int NONE = -1;

    int NORMAL_24KAAC = 0;
    int NORMAL_48KAAC = 1;
    int NORMAL_96KAAC = 2;
    int NORMAL_128KMP3 = 3;
    int NORMAL_192KOGG = 4;
    int NORMAL_192KAAC = 5;
    int NORMAL_320KMP3 = 6;
    int NORMAL_APE = 7;
    int NORMAL_FLAC = 8;

    // 副歌品质
    int REFRAIN_48KAAC = 9;
    int REFRAIN_96KAAC = 10;
    int REFRAIN_128KMP3 = 11;

    // 流畅品质
    int LOW_24KAAC = 12;
    int LOW_48KAAC = 13;
    int LOW_96KAAC = 14;
    int LOW_128KMP3 = 15;
    int LOW_192KOGG = 16;
    int LOW_192KAAC = 17;
    int LOW_320KMP3 = 18;
    int LOW_APE = 19;
    int LOW_FLAC = 20;

    // 铃声品质
    int RING_48KAAC = 21;
    int RING_96KAAC = 22;
    int RING_128KMP3 = 23;

    // K歌品质
    int KSONG_96KAAC = 24;
    int KSONG_320KAAC = 25;

    // Hi-Res
    int NORMAL_HI_RES = 26;

    // 试听 128k
    int TRYPLAY_128KMP3 = 27;

    // 96k OGG
    int NORMAL_96K_OGG = 28;

}
