/*
 * Stand-in for the R class of com.github.fcannizzaro.materialstepper, which no registry serves: its
 * resources are declared in stubs/res/values/materialstepper.xml, so aapt puts them in the app's R,
 * and this class hands the same ids on under the library's name.
 */
package com.github.fcannizzaro.materialstepper;

public final class R {

    public static final class id {
        public static final int stepPrev = com.eldefen.app.R.id.stepPrev;
        public static final int stepNext = com.eldefen.app.R.id.stepNext;
        public static final int stepEnd = com.eldefen.app.R.id.stepEnd;
        public static final int stepContainer = com.eldefen.app.R.id.stepContainer;
    }

    public static final class string {
        public static final int ms_prev = com.eldefen.app.R.string.ms_prev;
        public static final int ms_next = com.eldefen.app.R.string.ms_next;
        public static final int ms_end = com.eldefen.app.R.string.ms_end;
    }
}
