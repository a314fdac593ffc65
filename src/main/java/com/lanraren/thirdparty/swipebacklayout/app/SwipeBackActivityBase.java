package com.lanraren.thirdparty.swipebacklayout.app;

import com.lanraren.thirdparty.swipebacklayout.SwipeBackLayout;

public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout();
    
    public void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contents and finish the activity
     */
    public void scrollToFinishActivity();
}
