/*
 * Mirrors Android resource ids into plain int constants, grouped by resource kind, so code can
 * refer to them through AppResources instead of the generated R class. R is used without an
 * import, so it must resolve in this package. Nothing here reads or loads a resource; callers pass
 * these ids to the Android APIs that do, such as getString or inflate. Renaming or removing a
 * resource means changing the matching right-hand side, or the code no longer compiles.
 */
package com.dradatro.android.common;

/**
 * Resource ids the common code uses, each the resource of the same name.
 */
public final class AppResources {

    /** The strings. */
    public static final class StringIds {
        /**
         * Several apps appear as lite and pro string pairs, next to single entries. Each pair is
         * two independent ids, and choosing between them is left to the caller.
         */
        public static final int altimeter_lite = R.string.altimeter_lite;
        public static final int altimeter_pro = R.string.altimeter_pro;
        public static final int butt_trainer = R.string.butt_trainer;
        public static final int cancel = R.string.cancel;
        public static final int cm_short = R.string.cm_short;
        public static final int dialog_promocode_bot = R.string.dialog_promocode_bot;
        public static final int dialog_promocode_top = R.string.dialog_promocode_top;
        /**
         * The four docomo connect entries form title and message pairs for two cases. The caller
         * must pass a title id and a message id that belong to the same case.
         */
        public static final int docomo_connect_error_dradatro_unreachable_message = R.string.docomo_connect_error_dradatro_unreachable_message;
        public static final int docomo_connect_error_dradatro_unreachable_title = R.string.docomo_connect_error_dradatro_unreachable_title;
        public static final int docomo_connect_error_user_already_connected_message = R.string.docomo_connect_error_user_already_connected_message;
        public static final int docomo_connect_error_user_already_connected_title = R.string.docomo_connect_error_user_already_connected_title;
        public static final int downloaded_all_apps = R.string.downloaded_all_apps;
        public static final int downloaded_nearly_all_apps = R.string.downloaded_nearly_all_apps;
        public static final int dradatro_lite = R.string.dradatro_lite;
        public static final int dradatro_pro = R.string.dradatro_pro;
        public static final int drawer_dradatro_apps = R.string.drawer_dradatro_apps;
        public static final int error_image_crop = R.string.error_image_crop;
        public static final int error_image_load = R.string.error_image_load;
        public static final int error_login_failed_title = R.string.error_login_failed_title;
        public static final int error_redeem_promocode_title = R.string.error_redeem_promocode_title;
        public static final int error_registration_failed_title = R.string.error_registration_failed_title;
        public static final int error_share_facebook_title = R.string.error_share_facebook_title;
        public static final int error_share_gplus_title = R.string.error_share_gplus_title;
        public static final int error_share_social_networks_general = R.string.error_share_social_networks_general;
        public static final int error_share_twitter_title = R.string.error_share_twitter_title;
        public static final int facebook = R.string.facebook;
        /**
         * The analytics entries give a live id and a staging id as two fields. This class does not
         * choose between them, so the caller's choice decides which one is used.
         */
        public static final int flavor_google_analytics_app_name = R.string.flavor_google_analytics_app_name;
        public static final int flavor_google_analytics_id_live = R.string.flavor_google_analytics_id_live;
        public static final int flavor_google_analytics_id_staging = R.string.flavor_google_analytics_id_staging;
        public static final int google_plus_is_not_installed = R.string.google_plus_is_not_installed;
        public static final int heart_rate_lite = R.string.heart_rate_lite;
        public static final int heart_rate_pro = R.string.heart_rate_pro;
        public static final int height = R.string.height;
        /**
         * Each invalid_ entry is one id per checked input. Which check leads to which text is
         * decided by the calling code, not here.
         */
        public static final int invalid_email = R.string.invalid_email;
        public static final int invalid_first_name = R.string.invalid_first_name;
        public static final int invalid_last_name = R.string.invalid_last_name;
        public static final int invalid_user_or_password = R.string.invalid_user_or_password;
        /**
         * kg_short and lb_short, like cm_short above, are separate ids. This class maps no unit
         * setting to them, so the caller must pick one.
         */
        public static final int kg_short = R.string.kg_short;
        public static final int lb_short = R.string.lb_short;
        public static final int libra = R.string.libra;
        public static final int login = R.string.login;
        public static final int login_first_promocode_deeplink = R.string.login_first_promocode_deeplink;
        public static final int login_not_successful = R.string.login_not_successful;
        public static final int me = R.string.me;
        public static final int mountainbike_lite = R.string.mountainbike_lite;
        public static final int mountainbike_pro = R.string.mountainbike_pro;
        public static final int network_error = R.string.network_error;
        public static final int network_error_server = R.string.network_error_server;
        public static final int no_image_selected = R.string.no_image_selected;
        public static final int no_network = R.string.no_network;
        public static final int nutrition_quiz_lite = R.string.nutrition_quiz_lite;
        public static final int ok = R.string.ok;
        public static final int passwords_length = R.string.passwords_length;
        public static final int pedometer_lite = R.string.pedometer_lite;
        public static final int pedometer_pro = R.string.pedometer_pro;
        public static final int please_select_gender = R.string.please_select_gender;
        /**
         * The promocode entries give separate ids for the input hint, the validating state, and
         * the invalid, unknown and used cases. Nothing here ties a server answer to one of them.
         */
        public static final int promocode_input_hint = R.string.promocode_input_hint;
        public static final int promocode_invalid = R.string.promocode_invalid;
        public static final int promocode_unknown = R.string.promocode_unknown;
        public static final int promocode_used = R.string.promocode_used;
        public static final int promocode_validating = R.string.promocode_validating;
        public static final int pullups_lite = R.string.pullups_lite;
        public static final int pullups_pro = R.string.pullups_pro;
        public static final int pushups_lite = R.string.pushups_lite;
        public static final int pushups_pro = R.string.pushups_pro;
        public static final int rate_it = R.string.rate_it;
        public static final int rate_it_later = R.string.rate_it_later;
        public static final int rate_us_text_1 = R.string.rate_us_text_1;
        public static final int rate_us_text_2 = R.string.rate_us_text_2;
        public static final int registration_agreement = R.string.registration_agreement;
        public static final int registration_conflicting_user = R.string.registration_conflicting_user;
        public static final int registration_welcome = R.string.registration_welcome;
        public static final int roadbike_lite = R.string.roadbike_lite;
        public static final int roadbike_pro = R.string.roadbike_pro;
        public static final int selected_image_too_small = R.string.selected_image_too_small;
        public static final int settings_female = R.string.settings_female;
        public static final int settings_male = R.string.settings_male;
        public static final int settings_promocode = R.string.settings_promocode;
        /**
         * These two labels share their unit names with the two height dialog layouts under
         * LayoutIds, but nothing in this class links them.
         */
        public static final int settings_unit_system_imperial_ft = R.string.settings_unit_system_imperial_ft;
        public static final int settings_unit_system_metric_cm = R.string.settings_unit_system_metric_cm;
        /**
         * Field names match their resource names exactly, spelling included, because each
         * right-hand side must name an existing R.string entry.
         */
        public static final int share_your_sucesss = R.string.share_your_sucesss;
        public static final int sharing_permission_not_granted = R.string.sharing_permission_not_granted;
        public static final int show_friends = R.string.show_friends;
        public static final int situps_lite = R.string.situps_lite;
        public static final int situps_pro = R.string.situps_pro;
        public static final int sixpack = R.string.sixpack;
        public static final int sleep = R.string.sleep;
        public static final int squats_lite = R.string.squats_lite;
        public static final int squats_pro = R.string.squats_pro;
        public static final int twitter = R.string.twitter;
        public static final int user_already_exists = R.string.user_already_exists;
        public static final int valid_until = R.string.valid_until;
        public static final int wrong_birthday = R.string.wrong_birthday;
    }

    /** The view and menu item ids. */
    public static final class IdIds {
        /**
         * All entries come from R.id, the single namespace Android uses for view and menu item
         * ids. findViewById with one of them returns null in a layout that does not declare it.
         */
        public static final int action_play_store = R.id.action_play_store;
        public static final int cropview = R.id.cropview;
        /**
         * The height pickers come as two imperial ids and one metric id. A caller must read the
         * set that matches the dialog layout it inflated.
         */
        public static final int dialog_height_imperial_picker_feet = R.id.dialog_height_imperial_picker_feet;
        public static final int dialog_height_imperial_picker_inches = R.id.dialog_height_imperial_picker_inches;
        public static final int dialog_height_metric_picker_cm = R.id.dialog_height_metric_picker_cm;
        public static final int fragment_basic_registration_additions_birthday = R.id.fragment_basic_registration_additions_birthday;
        public static final int fragment_basic_registration_additions_country = R.id.fragment_basic_registration_additions_country;
        public static final int fragment_basic_registration_additions_height = R.id.fragment_basic_registration_additions_height;
        public static final int fragment_basic_registration_additions_image = R.id.fragment_basic_registration_additions_image;
        public static final int fragment_basic_registration_additions_name = R.id.fragment_basic_registration_additions_name;
        public static final int fragment_basic_registration_additions_weight = R.id.fragment_basic_registration_additions_weight;
        public static final int fragment_change_avatar_choose_image_btn = R.id.fragment_change_avatar_choose_image_btn;
        public static final int fragment_change_avatar_ll = R.id.fragment_change_avatar_ll;
        public static final int fragment_change_avatar_status_label = R.id.fragment_change_avatar_status_label;
        public static final int fragment_cross_promo_congratulations = R.id.fragment_cross_promo_congratulations;
        public static final int fragment_cross_promo_gridview = R.id.fragment_cross_promo_gridview;
        public static final int fragment_registration_birthday = R.id.fragment_registration_birthday;
        public static final int fragment_registration_birthday_hitbox = R.id.fragment_registration_birthday_hitbox;
        public static final int fragment_registration_email = R.id.fragment_registration_email;
        public static final int fragment_registration_email_icon = R.id.fragment_registration_email_icon;
        public static final int fragment_registration_first_name = R.id.fragment_registration_first_name;
        public static final int fragment_registration_gender = R.id.fragment_registration_gender;
        public static final int fragment_registration_gender_hitbox = R.id.fragment_registration_gender_hitbox;
        public static final int fragment_registration_image = R.id.fragment_registration_image;
        /**
         * join and join_disabled are two distinct view ids, and this class does not say which one
         * is visible.
         */
        public static final int fragment_registration_join = R.id.fragment_registration_join;
        public static final int fragment_registration_join_disabled = R.id.fragment_registration_join_disabled;
        public static final int fragment_registration_last_name = R.id.fragment_registration_last_name;
        public static final int fragment_registration_password = R.id.fragment_registration_password;
        public static final int fragment_registration_password_container = R.id.fragment_registration_password_container;
        public static final int fragment_registration_password_icon = R.id.fragment_registration_password_icon;
        public static final int fragment_registration_show_password = R.id.fragment_registration_show_password;
        public static final int fragment_registration_tos = R.id.fragment_registration_tos;
        public static final int fragment_registration_use_facebook = R.id.fragment_registration_use_facebook;
        public static final int fragment_whats_new_description = R.id.fragment_whats_new_description;
        public static final int fragment_whats_new_got_it_button = R.id.fragment_whats_new_got_it_button;
        public static final int fragment_whats_new_headline = R.id.fragment_whats_new_headline;
        public static final int fragment_whats_new_image = R.id.fragment_whats_new_image;
        public static final int fragment_whats_new_left_button = R.id.fragment_whats_new_left_button;
        public static final int fragment_whats_new_left_right_button_container = R.id.fragment_whats_new_left_right_button_container;
        public static final int fragment_whats_new_right_button = R.id.fragment_whats_new_right_button;
        public static final int menu_gender_male = R.id.menu_gender_male;
        public static final int notification_button1 = R.id.notification_button1;
        public static final int notification_button2 = R.id.notification_button2;
        public static final int notification_icon = R.id.notification_icon;
        public static final int notification_text = R.id.notification_text;
        public static final int notification_title = R.id.notification_title;
        public static final int popup_redeem_promo_active_features_txt = R.id.popup_redeem_promo_active_features_txt;
        public static final int popup_redeem_promo_edt_code = R.id.popup_redeem_promo_edt_code;
        public static final int popup_redeem_promo_submit = R.id.popup_redeem_promo_submit;
        public static final int view_card_grid_item_image = R.id.view_card_grid_item_image;
        public static final int view_card_grid_item_text = R.id.view_card_grid_item_text;
    }

    /** The layouts. */
    public static final class LayoutIds {
        /**
         * Layout ids go to LayoutInflater or setContentView. The view ids under IdIds can be
         * looked up only after a layout that declares them has been inflated.
         */
        public static final int dialog_height_imperial = R.layout.dialog_height_imperial;
        public static final int dialog_height_metric = R.layout.dialog_height_metric;
        public static final int fragment_basic_registration_additions = R.layout.fragment_basic_registration_additions;
        public static final int fragment_change_avatar = R.layout.fragment_change_avatar;
        public static final int fragment_cross_promo_bolt = R.layout.fragment_cross_promo_bolt;
        public static final int fragment_registration_2 = R.layout.fragment_registration_2;
        public static final int fragment_whats_new = R.layout.fragment_whats_new;
        public static final int notification = R.layout.notification;
        public static final int popup_redeem_promo = R.layout.popup_redeem_promo;
        public static final int view_card_grid_item = R.layout.view_card_grid_item;
    }

    /** The menus. */
    public static final class MenuIds {
        /**
         * Menu resource ids go to MenuInflater. menu_gender here is a menu resource, while
         * menu_gender_male under IdIds is an R.id entry, a different resource kind.
         */
        public static final int fragment_cross_promo = R.menu.fragment_cross_promo;
        public static final int menu_gender = R.menu.menu_gender;
    }

    /** The drawables. */
    public static final class DrawableIds {
        /**
         * DrawableIds and ImageIds both read from R.drawable. The split is only a grouping, so
         * callers must use the class that holds the name they need.
         */
        public static final int ic_launcher_dradatro_lite = R.drawable.ic_launcher_dradatro_lite;
        public static final int ic_launcher_dradatro_pro = R.drawable.ic_launcher_dradatro_pro;
        public static final int ic_launcher_me = R.drawable.ic_launcher_me;
        public static final int ic_launcher_pullups_lite = R.drawable.ic_launcher_pullups_lite;
        public static final int ic_launcher_pullups_pro = R.drawable.ic_launcher_pullups_pro;
        public static final int ic_launcher_pushups_lite = R.drawable.ic_launcher_pushups_lite;
        public static final int ic_launcher_pushups_pro = R.drawable.ic_launcher_pushups_pro;
        public static final int ic_launcher_situps_lite = R.drawable.ic_launcher_situps_lite;
        public static final int ic_launcher_situps_pro = R.drawable.ic_launcher_situps_pro;
        public static final int ic_launcher_squats_lite = R.drawable.ic_launcher_squats_lite;
        public static final int ic_launcher_squats_pro = R.drawable.ic_launcher_squats_pro;
        public static final int img_user_female = R.drawable.img_user_female;
        public static final int img_user_male = R.drawable.img_user_male;
    }

    /** The images (drawables). */
    public static final class ImageIds {
        /**
         * No drawable appears in both this class and DrawableIds. Drawable names do not always
         * follow the string names: butt_trainer sits against ic_launcher_butttrainer, and
         * heart_rate_lite against ic_launcher_heartrate_lite. So one name cannot be built from the
         * other.
         */
        public static final int ic_launcher_altimeter_lite = R.drawable.ic_launcher_altimeter_lite;
        public static final int ic_launcher_altimeter_pro = R.drawable.ic_launcher_altimeter_pro;
        public static final int ic_launcher_butttrainer = R.drawable.ic_launcher_butttrainer;
        public static final int ic_launcher_heartrate_lite = R.drawable.ic_launcher_heartrate_lite;
        public static final int ic_launcher_heartrate_pro = R.drawable.ic_launcher_heartrate_pro;
        public static final int ic_launcher_libra = R.drawable.ic_launcher_libra;
        public static final int ic_launcher_mountainbike_lite = R.drawable.ic_launcher_mountainbike_lite;
        public static final int ic_launcher_mountainbike_pro = R.drawable.ic_launcher_mountainbike_pro;
        public static final int ic_launcher_nutritionquiz_lite = R.drawable.ic_launcher_nutritionquiz_lite;
        public static final int ic_launcher_pedometer_lite = R.drawable.ic_launcher_pedometer_lite;
        public static final int ic_launcher_pedometer_pro = R.drawable.ic_launcher_pedometer_pro;
        public static final int ic_launcher_roadbike_lite = R.drawable.ic_launcher_roadbike_lite;
        public static final int ic_launcher_roadbike_pro = R.drawable.ic_launcher_roadbike_pro;
        public static final int ic_launcher_sixpack = R.drawable.ic_launcher_sixpack;
        public static final int ic_launcher_sleep = R.drawable.ic_launcher_sleep;
    }

    /** The colors. */
    public static final class ColorIds {
        /**
         * R.color gives a resource id, not a color value. The value comes from resolving the id
         * through Resources.
         */
        public static final int primary = R.color.primary;
    }

    /** The arrays. */
    public static final class ArrayIds {
        /**
         * An array resource id; the element type and contents come from the resource, not from
         * here.
         */
        public static final int countries_short = R.array.countries_short;
    }

    /** The theme attributes. */
    public static final class AttrIds {
        /**
         * R.attr gives an attribute id, not a value. The value depends on the current theme and is
         * read by resolving the attribute against it, for example with Theme.resolveAttribute.
         */
        public static final int colorControlActivated = R.attr.colorControlActivated;
    }

    /** The dimensions. */
    public static final class AppDimens {
        /**
         * A dimension resource id; reading it through Resources gives a size scaled for the
         * current display, not the id itself.
         */
        public static final int abc_action_bar_default_height = R.dimen.abc_action_bar_default_height;
    }
}
