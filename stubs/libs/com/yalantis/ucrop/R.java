// Stand-in for the R class of uCrop (com.yalantis.ucrop; not served to this build, see UCrop).
// In an Android build a library's R.id holds the ids of the merged resources, that is the app's
// own ids; the app's binding classes look views up through these. Only the ids they use are here.
package com.yalantis.ucrop;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int checkbox = com.galmezo.petpartner.R.id.checkbox;
        public static final int content = com.galmezo.petpartner.R.id.content;
        public static final int image = com.galmezo.petpartner.R.id.image;
        public static final int message = com.galmezo.petpartner.R.id.message;
        public static final int scrollView = com.galmezo.petpartner.R.id.scrollView;
        public static final int time = com.galmezo.petpartner.R.id.time;
        public static final int title = com.galmezo.petpartner.R.id.title;
    }
}
