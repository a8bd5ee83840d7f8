/*
 * Integer genre codes held as constants in an annotation type. The values are neither contiguous
 * nor in declaration order.
 */
package com.tencent.component.song;

public @interface SongGenre {

    int Unknown = 0;
    int Pop = 1;
    int Classical = 2;
    int Jazz = 3;
    /**
     * Codes 4, 5, 7 to 10 and 17 are not assigned here, so Vocals skips straight to 11.
     */
    int Vocals = 11;
    int Other = 12;
    int Pop_Alternative = 6;

    int AdultContemporary = 13;
    int AlternativeRock = 14;
    int Blues = 15;
    int ChildrenMusic = 16;
    int Christian = 18;
    int Country = 19;
    int Dance = 20;
    int EasyListening = 21;
    int Electronic = 22;
    int Folk = 23;
    int Gospel = 24;
    int Holiday = 25;
    /**
     * Jazz2 (26) is a different code from Jazz (3), so a match on one value does not match the
     * other.
     */
    int Jazz2 = 26;
    int Latin = 27;
    int Metal = 28;
    int Miscellaneous = 29;
    int Musical = 30;
    int NewAge = 31;
    int Opera = 32;
    int RnB = 33;
    int RapHipHop = 34;
    int Reggae = 35;
    int Rock = 36;
    int Soundtrack = 37;
    int SpokenWord = 38;
    int WorldMusic = 39;
    int ClassicalCrossover = 40;
    /**
     * Indie (42) is declared before Punk (41); the numbers, not the order of declaration, are the
     * codes.
     */
    int Indie = 42;
    int Punk = 41;
    int DarkWave = 43;
    int Britpop = 44;
    int House = 45;
    int Funk = 46;
    int ChineseTraditional = 47;
    int ChineseFolks = 49;
    int Chanson = 48;
    int Alternative = 50;
    int Animation = 51;
    int Brazilian = 52;
    int Chillout = 53;
    int Educational = 54;
    int JPop = 55;
    int KPop = 56;
    int Karaoke = 57;
    int SingerSongwriter = 58;
    int Soul = 59;
    int Sport = 60;
    int ChineseOpera = 61;
    int Buddha = 62;

}
