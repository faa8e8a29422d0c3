/*
 * The constructor inserts one state text right after the scroll view in the same parent, so the
 * scroll view must already be attached. From then on, the methods swap the two views' visibility
 * so that only one shows at a time. The text's listener is replaced on every state change.
 */
package com.brivivia.sdk.common.helper;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Swaps a scroll view for a loading or error text (the error retries on a tap) and back.
 */
public class ScrollHelper {

    private final ScrollView scrollView;
    public final TextView stateText;

    public ScrollHelper(ScrollView scrollView) {
        this.scrollView = scrollView;
        stateText = new TextView(scrollView.getContext());
        stateText.setGravity(Gravity.CENTER);
        stateText.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) scrollView.getParent();
        // Index + 1 places the text directly after the scroll view among its siblings. It gets
        // MATCH_PARENT on both axes, so it can take the space the hidden scroll view leaves.
        parent.addView(stateText, parent.indexOfChild(scrollView) + 1,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        showState("加载中...", null);
    }

    public void showError(View.OnClickListener retry) {
        showState("加载失败，点击重试", retry);
    }

    public void showContent() {
        stateText.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showState(String text, View.OnClickListener listener) {
        scrollView.setVisibility(View.GONE);
        stateText.setText(text);
        // Loading passes null here, which clears any retry tap an earlier error left behind.
        stateText.setOnClickListener(listener);
        stateText.setVisibility(View.VISIBLE);
    }
}
