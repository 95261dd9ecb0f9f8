package com.ryanharter.viewpager;

public final class R {
    public static final class attr {
        /** 自定义ViewPager方向属性
		  @attr name com.ryanharter.viewpager:orientation
		*/
        public static final int orientation=0x7f010010;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020111;
    }
    public static final class id {
        public static final int horizontal=0x7f080005;
        public static final int vertical=0x7f080006;
    }
    public static final class styleable {
        /**  自定义的ViewPager属性 com.ryanharter.viewpager:orientation 
           @attr name com.ryanharter.viewpager:orientation
        */
        public static final int[] ViewPager = {
            0x7f010010
        };
        public static final int ViewPager_orientation = 0;
    };
}
