/*
 * onCreate runs its steps in a fixed order: orientation from the stored params, then the layout,
 * then the window size, then the presenter. Because of that order, initPresenter can already find
 * the layout's views, and a subclass only supplies the layout id, the presenter and the mode.
 */
package com.brivivia.sdk.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.brivivia.framework.utils.ToastUtil;
import com.brivivia.sdk.api.SdkParams;
import com.brivivia.sdk.common.core.SdkGlobalConfig;
import com.brivivia.sdk.common.utils.UiUtils;

/**
 * Base of the SDK's screens: content from getLayoutId(), presenter from initPresenter(), the
 * game's orientation. A dialog-mode screen is a narrow window instead of the whole screen.
 */
public abstract class BaseSideActivity<P> extends Activity {

    public P mPresenter;

    public abstract int getLayoutId();

    public abstract P initPresenter();

    public abstract boolean isDialogMode();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkParams params = SdkGlobalConfig.getInstance().getSdkParams();
        // Without init there are no params, and the activity keeps its default orientation.
        if (params != null) {
            setRequestedOrientation(params.getOrientation());
        }
        setContentView(getLayoutId());
        if (isDialogMode()) {
            // Width is 320 dp converted to pixels and height follows the content. This is set
            // after setContentView, on the activity's own window.
            getWindow().setLayout(UiUtils.dp2px(320f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mPresenter = initPresenter();
    }

    public void showToast(String msg) {
        ToastUtil.show(msg);
    }

    public void showToast(int resId) {
        ToastUtil.show(getString(resId));
    }
}
