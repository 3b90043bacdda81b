package com.zalrazo.pixlui;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int _FontsExtraData = 0x7f090006;

        private id() {
        }
    }

    public static final class attr {
        /**
         * This attribute specifies the stroke color.
         */
        public static final int _BorderColor = 0x7f040000;
        /**
         * This attribute specifies the stroke width.
         */
        public static final int _BorderWidth = 0x7f040001;
        /**
         * The typeface attribute specifies the typeface desired
         * for the TextView.
         */
        public static final int typeface = 0x7f040232;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] Fonts = {
                android.R.attr.textStyle,
                attr._BorderColor,
                attr._BorderWidth,
                attr.typeface
        };
        public static final int Fonts__BorderColor = 1;
        public static final int Fonts__BorderWidth = 2;
        public static final int Fonts_android_textStyle = 0;
        public static final int Fonts_typeface = 3;

        private styleable() {
        }
    }
}
