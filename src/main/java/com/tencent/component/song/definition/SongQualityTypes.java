package com.tencent.component.song.definition;

/**
 * Codes run from 0 to 27 in groups: NORMAL 0 to 8, REFRAIN 9 to 11, LOW 12 to 20, RING 21 to 23,
 * KSONG 24 to 25. NORMAL_HI_RES is 26, outside the NORMAL block, so a range test against
 * NORMAL_FLAC misses it.
 */
public @interface SongQualityTypes {

    /**
     * -1 lies outside 0 to 27 and cannot collide with a real quality code.
     */
    int NONE = -1;

    /**
     * 24kbps aac
     */
    int NORMAL_24KAAC = 0;

    /**
     * 48kbps aac
     */
    int NORMAL_48KAAC = 1;

    /**
     * 96kbps aac
     */
    int NORMAL_96KAAC = 2;

    /**
     * 普通音质 mp3 128kbps
     */
    int NORMAL_128KMP3 = 3;

    /**
     * 普通音质 OGG 高质量 192kbps
     */
    int NORMAL_192KOGG = 4;

    /**
     * 普通音质 AAC 高质量 192kbps
     */
    int NORMAL_192KAAC = 5;

    /**
     * 普通音质 mp3 320kbps
     */
    int NORMAL_320KMP3 = 6;

    /**
     * 普通 ape
     */
    int NORMAL_APE = 7;

    /**
     * 普通无损 flac
     */
    int NORMAL_FLAC = 8;

    // ------------------------------------------低音质-------------------------------------------------

    /**
     * 低音质 副歌 48kbps aac
     */
    int REFRAIN_48KAAC = 9;

    /**
     * 低音质 副歌 96kbps aac
     */
    int REFRAIN_96KAAC = 10;

    /** 低音质mp3 128kbps */
    int REFRAIN_128KMP3 = 11;
    
    /**
     * 24kbps aac
     */
    int LOW_24KAAC = 12;

    /**
     * 48kbps aac
     */
    int LOW_48KAAC = 13;

    /**
     * 96kbps aac
     */
    int LOW_96KAAC = 14;

    /** mp3 128kbps */
    int LOW_128KMP3 = 15;

    /**
     * 高质量 192kbps OGG
     */
    int LOW_192KOGG = 16;

    /**
     * 高质量 192kbps AAC
     */
    int LOW_192KAAC = 17;

    /**
     * 高质量 320kbps mp3
     */
    int LOW_320KMP3 = 18;
    
    /**
     * LOW group counterparts of NORMAL_APE (7) and NORMAL_FLAC (8).
     */
    int LOW_APE = 19;
    
    int LOW_FLAC = 20;

    // ---------------------------------------------------铃声----------------------------------------------

    /**
     * 48kbps aac
     */
    int RING_48KAAC = 21;

    /**
     * 96kbps aac
     */
    int RING_96KAAC = 22;

    /**
     * 128kbps mp3
     */
    int RING_128KMP3 = 23;

    /**
     * KSONG 96kbps aac
     */
    int KSONG_96KAAC = 24;

    /**
     * KSONG 320kbps aac
     */
    int KSONG_320KAAC = 25;

    /**
     * 高解析度音质
     */
    int NORMAL_HI_RES = 26;

    /**
     * 一曲三听假播放的音质
     */
    int TRYPLAY_128KMP3 = 27;

}
