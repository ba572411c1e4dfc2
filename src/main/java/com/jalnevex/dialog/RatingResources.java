/*
 * Groups int identifiers into three nested holders of constants, for layouts, strings and views,
 * each read by name from other code. Some fields get their values in a static block instead of at
 * their declaration. Those fields are not compile-time constants, so code that reads them takes
 * the value from the class at runtime instead of having it copied in when compiled.
 */
package com.jalnevex.dialog;

public final class RatingResources {

    public static final class LayoutResources {
        public static final int activity_more_apps = 2131427359;
        public static final int item_list_app = 2131427407;
        public static final int item_listview_layout = 2131427409;
        public static final int layput_list_apps_ads = 2131427413;
        /**
         * Blank final, assigned once in the static block below; the compiler requires exactly that
         * single assignment before class initialization ends.
         */
        public static final int rate_dialog_activity_high_score;
        public static final int show_apps_activity = 2131427460;

        static {
            rate_dialog_activity_high_score = 2131427455;
        }
    }

    public static final class StringResources {
        public static final int common_give_5_start_prompt3 = 2131624108;
        public static final int dialog_rate_dislike3 = 2131624149;
        public static final int dialog_rate_nothanks3 = 2131624150;
        public static final int dialog_rate_title3 = 2131624151;
        /**
         * These three are set in the static block, so first reading any of them initializes
         * StringResources.
         */
        public static final int no_email_client_toast3;
        public static final int rate_dislike3;
        public static final int title_fb_mail3;

        static {
            no_email_client_toast3 = 2131624293;
            rate_dislike3 = 2131624303;
            title_fb_mail3 = 2131624328;
        }
    }

    /**
     * These values share one numeric sequence with androidx.core.CoreResources.IdResources, and
     * none repeats a value found there.
     */
    public static final class ViewResources {
        public static final int bgr_get_now = 2131230767;
        public static final int btn_cancel;
        public static final int btn_later;
        public static final int btn_rate;
        public static final int header = 2131230850;
        public static final int img_app_download = 2131230862;
        public static final int img_app_icon = 2131230863;
        public static final int list_photo = 2131230946;
        public static final int listview = 2131230947;
        /**
         * Set in the static block to one more than ratingBar1, though declared before it.
         */
        public static final int rating_5_stars;
        public static final int ratingBar1 = 2131231082;
        public static final int textview = 2131231194;
        public static final int title_app = 2131231217;
        public static final int tv_app_name = 2131231273;
        public static final int tv_des = 2131231281;
        public static final int tv_vote = 2131231347;
        public static final int view_photo_1 = 2131231373;

        static {
            btn_cancel = 2131230776;
            btn_later = 2131230780;
            btn_rate = 2131230785;
            rating_5_stars = 2131231083;
        }
    }
}
