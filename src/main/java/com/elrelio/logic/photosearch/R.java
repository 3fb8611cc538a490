package com.elrelio.logic.photosearch;

public final class R {
    private R() {}

    public static final class attr {
        public static final int cropCornerColor = 0x7f040177;
        public static final int cropCornerLength = 0x7f040178;
        public static final int cropCornerTouchedRadius = 0x7f04017a;
        public static final int cropCornerWidth = 0x7f04017b;
        public static final int cropGridColor = 0x7f04017f;
        public static final int cropGridCount = 0x7f040180;
        public static final int cropGridWidth = 0x7f040181;
        public static final int cropMaskColor = 0x7f040186;
        public static final int cropSideColor = 0x7f040195;
        public static final int cropSideTouchedRadius = 0x7f040196;
        public static final int cropSideWidth = 0x7f040197;
        public static final int referenceGridColor = 0x7f040538;
        public static final int referenceGridCount = 0x7f040539;
        public static final int referenceGridWidth = 0x7f04053a;

        private attr() {}
    }

    public static final class id {
        public static final int camera_container = 0x7f0a0187;
        public static final int photo_crop_view = 0x7f0a08c3;
        public static final int photo_search_preview_view = 0x7f0a08c4;
        public static final int reference_view = 0x7f0a0929;
        public static final int shutter_view = 0x7f0a0a4f;
        public static final int tv_hint = 0x7f0a0d18;

        private id() {}
    }

    public static final class layout {
        public static final int photosearch_fragment_photo_search_capture = 0x7f0d04ba;
        public static final int photosearch_fragment_photo_search_crop = 0x7f0d04bb;

        private layout() {}
    }

    public static final class styleable {
        public static final int PhotoCropView_cropCornerColor = 0;
        public static final int PhotoCropView_cropCornerLength = 1;
        public static final int PhotoCropView_cropCornerTouchedRadius = 2;
        public static final int PhotoCropView_cropCornerWidth = 3;
        public static final int PhotoCropView_cropGridColor = 4;
        public static final int PhotoCropView_cropGridCount = 5;
        public static final int PhotoCropView_cropGridWidth = 6;
        public static final int PhotoCropView_cropMaskColor = 7;
        public static final int PhotoCropView_cropSideColor = 8;
        public static final int PhotoCropView_cropSideTouchedRadius = 9;
        public static final int PhotoCropView_cropSideWidth = 10;
        public static final int[] PhotoCropView = {
            0x7f040177, 0x7f040178, 0x7f04017a, 0x7f04017b,
            0x7f04017f, 0x7f040180, 0x7f040181, 0x7f040186,
            0x7f040195, 0x7f040196, 0x7f040197
        };
        public static final int ReferenceView_referenceGridColor = 0;
        public static final int ReferenceView_referenceGridCount = 1;
        public static final int ReferenceView_referenceGridWidth = 2;
        public static final int[] ReferenceView = {
            0x7f040538, 0x7f040539, 0x7f04053a
        };

        private styleable() {}
    }
}
