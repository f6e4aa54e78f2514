package com.android.xinclock;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int ColorSet=0x7f060003;
        public static final int TimeDisplay=0x7f060007;
        public static final int checkBox_TimeDisplay=0x7f060009;
        public static final int date=0x7f06000c;
        public static final int imageView1=0x7f06000b;
        public static final int linearLayout1=0x7f060000;
        public static final int linearLayout2=0x7f060001;
        public static final int linearLayout3=0x7f060005;
        public static final int linearLayout4=0x7f060006;
        public static final int spinner_ColorSet=0x7f060004;
        public static final int spinnerlist=0x7f06000a;
        public static final int textView1=0x7f060002;
        public static final int textView4=0x7f060008;
        public static final int weather=0x7f06000d;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int spinner=0x7f030001;
        public static final int widget_main=0x7f030002;
    }
    public static final class string {
        public static final int a=0x7f050000;
        public static final int b=0x7f050001;
        public static final int c=0x7f050002;
        public static final int d=0x7f050003;
        public static final int e=0x7f050004;
        public static final int f=0x7f050005;
        public static final int g=0x7f050006;
        public static final int h=0x7f050007;
    }
    public static final class xml {
        public static final int widget_provider=0x7f040000;
    }
}
