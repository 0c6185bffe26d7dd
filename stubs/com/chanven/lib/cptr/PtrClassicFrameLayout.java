/* Stand-in for cptr (com.chanven.lib.cptr, not served by any registry), written for this project:
 * the PtrFrameLayout used in layouts; it adds nothing here. */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
