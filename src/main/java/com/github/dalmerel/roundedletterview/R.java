package com.github.dalmerel.roundedletterview;

public final class R {
    private R() {
    }

    public final static class attr {
        /**
         * Background color attribute.
         */
        public static final int rlv_backgroundColorValue = 2130968995;
        /**
         * Title color attribute.
         */
        public static final int rlv_titleColor = 2130968996;
        /**
         * Title size attribute.
         */
        public static final int rlv_titleSize = 2130968997;
        /**
         * Title text attribute
         */
        public static final int rlv_titleText = 2130968998;
        private attr() {
        }
    }

    public final static class styleable {
        public static final int RoundedLetterView_rlv_backgroundColorValue = 0;

        public static final int RoundedLetterView_rlv_titleColor = 1;

        public static final int RoundedLetterView_rlv_titleSize = 2;

        public static final int RoundedLetterView_rlv_titleText = 3;

        public static final int[] RoundedLetterView = {
                attr.rlv_backgroundColorValue,
                attr.rlv_titleColor,
                attr.rlv_titleSize,
                attr.rlv_titleText
        };

        private styleable() {
        }
    }
}
