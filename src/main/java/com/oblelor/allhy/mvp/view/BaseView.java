package com.oblelor.allhy.mvp.view;

import android.content.Context;

/**
 * Base of every view controller: presenters read the context through it (model.context).
 */
public interface BaseView {
    /**
     * A Fragment already has getContext(), so a fragment can implement this with no extra code; it
     * returns null while detached.
     */
    Context getContext();
}
