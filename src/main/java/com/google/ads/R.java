package com.google.ads;

/**
 * Constants that the screens use for the app's own resources, kept by hand with the values of
 * com.facebook.android.R: admob_adView_320_50_test_N is the layout with index N, admob_layout_320_50_test
 * the layout add_comment and admob_320_50_test the drawable app_ico.
 */
public final class R {
    public static final class id {
        public static final int admob_layout_320_50_test=0x7f030000;
        public static final int admob_adView_320_50_test_1=0x7f030001;
        public static final int admob_adView_320_50_test_3=0x7f030003;
        public static final int admob_adView_320_50_test_4=0x7f030004;
    }
    public static final class layout {
        public static final int admob_320_50_test=0x7f020000;
    }
}
