package com.oblelor.allhy.wight

import android.content.Context
import android.util.AttributeSet
import com.chanven.lib.cptr.PtrClassicFrameLayout

/** The pull-to-refresh layout of the lists; read as PtrClassicFrameLayout in places, so it extends it. */
class PtrClassicRefreshLayout : PtrClassicFrameLayout {

    /**
     * Both constructors are needed: XML inflation calls the (context, attrs) one.
     */
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
