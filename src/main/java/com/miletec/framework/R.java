package com.miletec.framework;

public final class R {
    public static final class style {
        public static final int ActionBarWithSmallTitle = 2131230721;
        
        public static final int SmallTextSize = 2131230722;
        
        public static final int ThemeActionBarWithSmallTitle = 2131230724;
        
        public static final int dialog_like_theme = 2131230728;
    }
    
    public static final class styleable {
        public static final int FitWidthImageView_gravity = 0;

        public static final int[] FitWidthImageView = {
            2130771971
        };
        
        public static final int GradientColoredTextView_bottom_color = 1;

        public static final int GradientColoredTextView_top_color = 0;
        
        public static final int[] GradientColoredTextView = {
            2130771972, 2130771973
        };
    
        public static final int PieProgressView_image = 0;
        public static final int PieProgressView_period_seconds = 1;
        
        public static final int[] PieProgressView = {
            2130771977, 2130771978
        };
    }
    
    public static final class string {
        public static final int about_premium_dialog_buy_button_title = 2131099671;
        
        public static final int about_premium_dialog_restore_button_title = 2131099672;
        
        public static final int about_premium_dialog_title = 2131099673;
        
        public static final int question_symbol = 2131099829;
        
        public static final int screen_go_premium_complain_prefix = 2131099777;
        
        public static final int screen_go_premium_fail = 2131099778;
        
        public static final int screen_go_premium_inventory_query_fail = 2131099779;
        
        public static final int screen_go_premium_not_owned = 2131099780;
        
        public static final int screen_go_premium_restored = 2131099781;
        
        public static final int screen_go_premium_setup_fail = 2131099782;
        
        public static final int screen_go_premium_success = 2131099783;
    }
}
