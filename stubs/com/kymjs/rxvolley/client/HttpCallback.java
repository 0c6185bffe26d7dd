/* Stand-in for RxVolley (com.kymjs.rxvolley, not served by any registry), written for this project:
 * the callback of a request; RxVolley calls it on the main looper. Both methods do nothing here. */
package com.kymjs.rxvolley.client;

public abstract class HttpCallback {

    public HttpCallback() {
    }

    /** A 2xx answer: t is the body (for a download, the stored file path). */
    public void onSuccess(String t) {
    }

    /** An HTTP error (errorNo = status) or a network failure (errorNo = -1). */
    public void onFailure(int errorNo, String strMsg) {
    }
}
