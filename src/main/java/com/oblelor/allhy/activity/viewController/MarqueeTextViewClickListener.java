package com.oblelor.allhy.activity.viewController;

import android.view.View;

/**
 * Click on one line of the notice marquee; position is the index of the clicked notice.
 */
public interface MarqueeTextViewClickListener {
    void onClick(View view, int position);
}
