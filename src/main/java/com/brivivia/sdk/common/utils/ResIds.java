/*
 * Gives each SDK resource a field under ResIds with the same type and name it has in R, so
 * ResIds.id.btn_pay holds the value of R.id.btn_pay. The nested classes are lowercase so that a
 * lookup reads exactly as it would through R. The dialogs and the coupon screen take their
 * layouts, views and colors from here rather than from R. A resource used through ResIds needs
 * both its entry in the resources and a line here, and removing or renaming it in the resources
 * stops this class from compiling.
 */
package com.brivivia.sdk.common.utils;

import com.brivivia.sdk.R;

/**
 * The SDK's resources, by type and name.
 */
public final class ResIds {

    /**
     * Layouts passed to setContentView: dialog_common is used by CommonDialog, and
     * activity_coupon_choose is the coupon screen's getLayoutId.
     */
    public static final class layout {
        public static final int
                activity_coupon_choose = R.layout.activity_coupon_choose,
                activity_pay = R.layout.activity_pay,
                dialog_common = R.layout.dialog_common;
    }

    /**
     * View ids for findViewById. Their prefixes match the widgets the code binds them to:
     * tv_dialog_title is a TextView, btn_dialog_left a Button, layout_dialog_content a FrameLayout
     * and lv_coupon a ListView. An id must exist in the layout it is looked up in; otherwise
     * findViewById returns null and the first use of that view throws.
     */
    public static final class id {
        public static final int
                btn_confirm = R.id.btn_confirm,
                btn_dialog_left = R.id.btn_dialog_left,
                btn_dialog_right = R.id.btn_dialog_right,
                btn_no_coupon = R.id.btn_no_coupon,
                btn_pay = R.id.btn_pay,
                btn_secondary = R.id.btn_secondary,
                cb_alipay = R.id.cb_alipay,
                cb_black_gold = R.id.cb_black_gold,
                cb_gold_coin = R.id.cb_gold_coin,
                cb_points = R.id.cb_points,
                cb_wechat = R.id.cb_wechat,
                cb_welfare = R.id.cb_welfare,
                iv_alipay = R.id.iv_alipay,
                iv_channel_logo = R.id.iv_channel_logo,
                iv_close = R.id.iv_close,
                iv_coupon_arrow = R.id.iv_coupon_arrow,
                iv_selected_method = R.id.iv_selected_method,
                iv_subsidy_info = R.id.iv_subsidy_info,
                iv_wechat = R.id.iv_wechat,
                iv_welfare = R.id.iv_welfare,
                layout_alipay = R.id.layout_alipay,
                layout_black_gold = R.id.layout_black_gold,
                layout_dialog_content = R.id.layout_dialog_content,
                layout_extra = R.id.layout_extra,
                layout_gold_coin = R.id.layout_gold_coin,
                layout_more_options = R.id.layout_more_options,
                layout_more_options_panel = R.id.layout_more_options_panel,
                layout_note = R.id.layout_note,
                layout_points = R.id.layout_points,
                layout_qr_pay = R.id.layout_qr_pay,
                layout_subsidy = R.id.layout_subsidy,
                layout_wechat = R.id.layout_wechat,
                layout_welfare = R.id.layout_welfare,
                lv_coupon = R.id.lv_coupon,
                scroll_view = R.id.scroll_view,
                switch_subsidy = R.id.switch_subsidy,
                tv_account_name = R.id.tv_account_name,
                tv_alipay = R.id.tv_alipay,
                tv_alipay_badge = R.id.tv_alipay_badge,
                tv_alipay_balance = R.id.tv_alipay_balance,
                tv_alipay_hint = R.id.tv_alipay_hint,
                tv_amount = R.id.tv_amount,
                tv_coupon = R.id.tv_coupon,
                tv_dialog_message = R.id.tv_dialog_message,
                tv_dialog_title = R.id.tv_dialog_title,
                tv_note = R.id.tv_note,
                tv_points_balance = R.id.tv_points_balance,
                tv_selected_method = R.id.tv_selected_method,
                tv_subsidy_desc = R.id.tv_subsidy_desc,
                tv_subsidy_title = R.id.tv_subsidy_title,
                tv_title = R.id.tv_title,
                tv_total_amount = R.id.tv_total_amount,
                tv_user_id = R.id.tv_user_id,
                tv_wallet_balance = R.id.tv_wallet_balance,
                tv_wallet_hint = R.id.tv_wallet_hint,
                tv_wechat = R.id.tv_wechat,
                tv_wechat_balance = R.id.tv_wechat_balance,
                tv_welfare_balance = R.id.tv_welfare_balance,
                tv_welfare_title = R.id.tv_welfare_title;
    }

    /**
     * String ids, which UiUtils.getResString turns into text against the application context.
     */
    public static final class string {
        public static final int
                black_gold_name = R.string.black_gold_name,
                coupon_none = R.string.coupon_none,
                coupon_unavailable_text = R.string.coupon_unavailable_text,
                coupon_unavailable_tip = R.string.coupon_unavailable_tip,
                gold_coin_coupon_text = R.string.gold_coin_coupon_text,
                gold_coin_coupon_tip = R.string.gold_coin_coupon_tip,
                gold_coin_name = R.string.gold_coin_name,
                points_coupon_tip = R.string.points_coupon_tip,
                points_name = R.string.points_name,
                welfare_coin_name = R.string.welfare_coin_name,
                welfare_coupon_text = R.string.welfare_coupon_text,
                welfare_coupon_tip = R.string.welfare_coupon_tip;
    }

    /**
     * Color ids; text_dialog is the message color PayResultDialog reads through
     * Resources.getColor.
     */
    public static final class color {
        public static final int
                text_dialog = R.color.text_dialog,
                text_disabled = R.color.text_disabled,
                text_highlight = R.color.text_highlight,
                text_normal = R.color.text_normal;
    }

    /**
     * Drawable ids, usable wherever a drawable resource id is taken, such as the loading and error
     * images of ImageLoader.displayImage or ImageView.setImageResource.
     */
    public static final class drawable {
        public static final int
                ic_pay_alipay = R.drawable.ic_pay_alipay,
                ic_pay_alipay_disabled = R.drawable.ic_pay_alipay_disabled,
                ic_pay_black_gold = R.drawable.ic_pay_black_gold,
                ic_pay_gold_coin = R.drawable.ic_pay_gold_coin,
                ic_pay_points = R.drawable.ic_pay_points,
                ic_pay_wechat = R.drawable.ic_pay_wechat,
                ic_pay_wechat_disabled = R.drawable.ic_pay_wechat_disabled,
                ic_pay_welfare = R.drawable.ic_pay_welfare;
    }
}
