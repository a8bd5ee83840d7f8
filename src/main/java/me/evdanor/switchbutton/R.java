package me.evdanor.switchbutton;

public final class R {
    private R() {}

    public static final class attr {
        public static final int frameDrawable = 0x7f040155;
        public static final int sliderDrawable = 0x7f0402f8;
        public static final int stateDrawable = 0x7f04034d;
        public static final int stateMaskDrawable = 0x7f04034e;
        public static final int withTextInterval = 0x7f0403f6;

        private attr() {}
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] SwitchButton = {
            0x7f040155, 0x7f0402f8, 0x7f04034d, 0x7f04034e,
            0x7f0403f6
        };
        public static final int SwitchButton_frameDrawable = 0;
        public static final int SwitchButton_sliderDrawable = 1;
        public static final int SwitchButton_stateDrawable = 2;
        public static final int SwitchButton_stateMaskDrawable = 3;
        public static final int SwitchButton_withTextInterval = 4;
    }
}
