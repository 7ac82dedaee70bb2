package com.android.volley;

import com.alsavo.http.NetCode;

/**
 * Results of a download started with DDHttp.download; every call arrives on the main thread.
 */
public interface DownloadCallBack<T> {

    /** Percent of the body received so far, 0 to 100. */
    void progress(int percent);

    /**
     * Called when the download fails, with the reason.
     */
    void onError(NetCode code);

    void onCancel();

    void getData(T data);
}
