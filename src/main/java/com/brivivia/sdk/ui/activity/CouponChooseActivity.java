/*
 * Coupon picker shown as a dialog-style activity. onCreate wires up both ways out, then asks
 * /pay/coupons for the coupons that match the order amount. The answer fills coupons and the list
 * together. choose ends the activity with RESULT_OK whichever way the user leaves.
 */
package com.brivivia.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brivivia.sdk.common.base.BaseSideActivity;
import com.brivivia.sdk.common.entity.CouponInfo;
import com.brivivia.sdk.common.user.UserSession;
import com.brivivia.sdk.common.utils.ResIds;
import com.brivivia.sdk.data.remote.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the coupons that fit the order ("money" in cents, "couponid" preselected) and returns the
 * chosen one as "couponinfo"; "不使用代金券" returns no extra.
 */
public class CouponChooseActivity extends BaseSideActivity<Object> {

    public ListView couponList;
    public Button noCouponButton;
    /**
     * Filled in the same order as the list's items, so a clicked position indexes straight into
     * it.
     */
    public final List<CouponInfo> coupons = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return ResIds.layout.activity_coupon_choose;
    }

    @Override
    public Object initPresenter() {
        return null;
    }

    @Override
    public boolean isDialogMode() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        couponList = findViewById(ResIds.id.lv_coupon);
        noCouponButton = findViewById(ResIds.id.btn_no_coupon);
        // Both listeners are set before the request, so choosing no coupon works while the list is
        // loading and after a failed load.
        noCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(null);
            }
        });
        couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(coupons.get(position));
            }
        });
        ApiClient.call("/pay/coupons", new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                showCoupons(data.optJSONArray("coupons"));
            }

            @Override
            public void onFailure(String msg) {
                // On failure the list stays empty, and choosing no coupon is the only way out on
                // this screen.
                showToast("获取代金券失败：" + msg);
            }
        }, "token", UserSession.getToken(), "money", getIntent().getIntExtra("money", 0));
    }

    public final void showCoupons(JSONArray array) {
        // A null couponid marks no item, and a null coupons array shows an empty list.
        String selectedId = getIntent().getStringExtra("couponid");
        List<String> items = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            CouponInfo coupon = new CouponInfo(array.optJSONObject(i));
            coupons.add(coupon);
            // The label joins the threshold and discount into one line and marks the preselected
            // id; threshold 100 and discount 10 give 满100减10代金券.
            items.add("满" + coupon.getThreshold() + "减" + coupon.getDiscount() + "代金券"
                    + (coupon.getId().equals(selectedId) ? "（已选）" : ""));
        }
        couponList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
    }

    public final void choose(CouponInfo coupon) {
        // Both exits return RESULT_OK and differ only in the couponinfo value, which is null for
        // no coupon; the caller tells the two cases apart by that value.
        setResult(Activity.RESULT_OK, new Intent().putExtra("couponinfo", coupon));
        finish();
    }
}
