/* Stand-in for RxVolley (com.kymjs.rxvolley, not served by any registry), written for this project:
 * download progress, reported on the main looper. */
package com.kymjs.rxvolley.client;

public interface ProgressListener {
    void onProgress(long transferredBytes, long totalSize);
}
