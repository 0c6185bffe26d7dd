/* Stand-in for cptr (com.chanven.lib.cptr, not served by any registry), written for this project:
 * what a pull-to-refresh layout asks its owner. */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    /** Whether a refresh may start now (header is null in this stand-in). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** A refresh started; the owner loads and then calls frame.refreshComplete(). */
    void onRefreshBegin(PtrFrameLayout frame);
}
