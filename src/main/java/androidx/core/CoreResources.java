/*
 * Integer tables of resource values in three nested holders: ids, attribute values, and styleable
 * arrays paired with index constants. Callers read an array by subscript with the matching index
 * constant, so AttrResources.fontWeight and
 * StyleableResources.FontFamilyFont[FontFamilyFont_fontWeight] give the same number. All values
 * are set when each nested class is initialized. Nothing changes them afterward except writes into
 * the public arrays.
 */
package androidx.core;

/**
 * Holds integer resource tables in nested classes. Fields set inside a static block are not
 * compile-time constants, so other classes read them at run time. Fields with an inline literal
 * are inlined into callers and need those callers recompiled if changed.
 */
public final class CoreResources {

    /**
     * All but three values here are literals. The three tag_ fields are blank finals, and each
     * must be assigned exactly once in the static block or the class won't compile.
     */
    public static final class IdResources {
        public static final int action_container = 2131230734;
        public static final int action_divider = 2131230736;
        public static final int action_image = 2131230737;
        public static final int action_text = 2131230743;
        public static final int actions = 2131230745;
        public static final int async = 2131230763;
        public static final int blocking = 2131230768;
        public static final int chronometer = 2131230794;
        public static final int forever = 2131230839;
        public static final int icon = 2131230855;
        public static final int icon_group = 2131230856;
        public static final int info = 2131230870;
        public static final int italic = 2131230871;
        public static final int line1 = 2131230941;
        public static final int line3 = 2131230942;
        public static final int normal = 2131231057;
        public static final int notification_background = 2131231058;
        public static final int notification_main_column = 2131231059;
        public static final int notification_main_column_container = 2131231060;
        public static final int right_icon = 2131231088;
        public static final int right_side = 2131231089;
        /**
         * Set in the static block below, so reads go through this class instead of being copied
         * into callers.
         */
        public static final int tag_transition_group;
        /**
         * These two are blank finals like tag_transition_group, so none of the three can serve as
         * a case label in a switch.
         */
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text = 2131231183;
        public static final int text2 = 2131231184;
        public static final int time = 2131231214;
        public static final int title = 2131231215;

        static {
            // Runs once, when IdResources is first used, before any read of these fields returns.
            tag_transition_group = 2131231179;
            tag_unhandled_key_event_manager = 2131231180;
            tag_unhandled_key_listeners = 2131231181;
        }
    }

    /**
     * Each constant here also appears inside a StyleableResources array. Example: alpha, 2130903082, is
     * ColorStateListItem[2].
     */
    public static final class AttrResources {
        /**
         * A blank final set during class initialization. It equals ColorStateListItem[2], so a
         * change to one must be made to the other.
         */
        public static final int alpha;
        public static final int font = 2130903271;
        public static final int fontProviderAuthority = 2130903273;
        public static final int fontProviderCerts = 2130903274;
        public static final int fontProviderFetchStrategy = 2130903275;
        public static final int fontProviderFetchTimeout = 2130903276;
        public static final int fontProviderPackage = 2130903277;
        public static final int fontProviderQuery = 2130903278;
        public static final int fontStyle = 2130903279;
        public static final int fontVariationSettings = 2130903280;
        public static final int fontWeight = 2130903281;
        /**
         * ttcIndex holds the largest value in this class, which is why it sits last, at
         * FontFamilyFont[9], in that ascending array.
         */
        public static final int ttcIndex = 2130903601;

        static {
            alpha = 2130903082;
        }
    }

    /**
     * Each _X index constant is the position of an entry in the array of the same prefix.
     * Reordering or inserting an array entry shifts every later index, so both must change
     * together.
     */
    public static final class StyleableResources {
        /**
         * Index constants are named by array and then attribute, in alphabetical order, but their
         * values follow array order: GradientColor_android_startColor is 0 while
         * GradientColor_android_endColor is 1.
         */
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;
        /**
         * Every array is in ascending numeric order. The values below 2130000000 have no matching
         * constant in AttrResources.
         */
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;

        static {
            // ColorStateListItem_alpha = 2 points at attrs[2] = 2130903082, the value of
            // AttrResources.alpha.
            ColorStateListItem_alpha = 2;
            // android_alpha = 1 reads attrs[1] = 16843551, and android_color = 0 reads attrs[0] =
            // 16843173, the smaller of the two.
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_android_color = 0;
            // These five take indices 0 to 4 by ascending value, not by name: android_font 0 reads
            // 16844082, android_fontWeight 1 reads 16844083, android_fontStyle 2 reads 16844095,
            // android_ttcIndex 3 reads 16844143 and android_fontVariationSettings 4 reads
            // 16844144.
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_ttcIndex = 3;
            // Indices 5 to 9 hold the AttrResources values in the same order as the names. For example,
            // FontFamilyFont_font = 5 matches attrs[5] = 2130903271 = AttrResources.font.
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            // FontFamily indices 0 to 5 follow the six fontProvider entries. Index 0 holds
            // 2130903273, AttrResources.fontProviderAuthority.
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            // GradientColorItem_android_color 0 reads 16843173, and android_offset 1 reads
            // 16844052.
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
            // GradientColor's twelve indices cover 0 to 11 with no gap or repeat: startColor 0,
            // endColor 1, type 2, centerX 3, centerY 4, gradientRadius 5, tileMode 6, centerColor
            // 7, startX 8, startY 9, endX 10, endY 11. Each reads the value at that slot below;
            // for example, centerColor 7 reads 16843275.
            GradientColor_android_centerColor = 7;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_endColor = 1;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_startColor = 0;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_tileMode = 6;
            GradientColor_android_type = 2;
            // One local is reused for every array, so each assignment to a static field must come
            // before the next new int[].
            int[] attrs = new int[3];
            // Each array's length equals its count of index constants (3, 6, 10, 12 and 2). An
            // index at or past the length throws ArrayIndexOutOfBoundsException when used.
            attrs[0] = 16843173;
            attrs[1] = 16843551;
            attrs[2] = 2130903082;
            // final fixes only the reference, so a caller writing into this array changes it for
            // every later reader.
            ColorStateListItem = attrs;
            // Six slots, one per FontFamily_fontProvider index constant.
            attrs = new int[6];
            attrs[0] = 2130903273;
            attrs[1] = 2130903274;
            attrs[2] = 2130903275;
            attrs[3] = 2130903276;
            attrs[4] = 2130903277;
            attrs[5] = 2130903278;
            FontFamily = attrs;
            // Slots 0 to 4 hold the five android_ values and slots 5 to 9 the AttrResources
            // values. 16844144 at slot 4 is below 2130903271 at slot 5, which keeps the order
            // ascending.
            attrs = new int[10];
            attrs[0] = 16844082;
            attrs[1] = 16844083;
            attrs[2] = 16844095;
            attrs[3] = 16844143;
            attrs[4] = 16844144;
            attrs[5] = 2130903271;
            attrs[6] = 2130903279;
            attrs[7] = 2130903280;
            attrs[8] = 2130903281;
            attrs[9] = 2130903601;
            FontFamilyFont = attrs;
            // Twelve slots in ascending order, from 16843165 at slot 0 to 16844051 at slot 11.
            attrs = new int[12];
            attrs[0] = 16843165;
            attrs[1] = 16843166;
            attrs[2] = 16843169;
            attrs[3] = 16843170;
            attrs[4] = 16843171;
            attrs[5] = 16843172;
            attrs[6] = 16843265;
            attrs[7] = 16843275;
            attrs[8] = 16844048;
            attrs[9] = 16844049;
            attrs[10] = 16844050;
            attrs[11] = 16844051;
            GradientColor = attrs;
            attrs = new int[2];
            // Holds the same value as ColorStateListItem[0]; both _android_color constants are
            // index 0.
            attrs[0] = 16843173;
            attrs[1] = 16844052;
            GradientColorItem = attrs;
        }
    }
}
