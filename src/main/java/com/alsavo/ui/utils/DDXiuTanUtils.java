package com.alsavo.ui.utils;

import android.content.Context;

import com.alsavo.commons.bean.DDXiutanBean;
import com.alsavo.commons.config.DDConfig;
import com.alsavo.http.DDHttp;
import com.alsavo.http.NetCode;
import com.alsavo.utils.DDJsonUtils;
import com.alsavo.utils.DDStorageUtils;
import com.alsavo.utils.DDUtil;
import com.android.volley.DownloadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Asks the content server's video-address service ({guid}/xiutan?url=) for the real address of a
 * video page.
 */
public class DDXiuTanUtils {

    /** The service's answer, on the main thread. */
    public interface XiuTan {
        /** The encrypted address parts; null when the service has no data for the page. */
        void onSuccess(DDXiutanBean data);

        /** The service answered with an error, or with what does not read. */
        void onFail();

        /** No answer came. */
        void onConnectFail();
    }

    public static void parseViodeUrl(Context context, String url, final XiuTan cb) {
        String api;
        try {
            // url must not be null, as URLEncoder throws on it. UTF-8 is always supported, so the
            // catch is not reached in practice.
            api = DDConfig.appConfig.api.clientApiV3 + DDConfig.appConfig.appInfo.guid + "/xiutan?url="
                    + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The file is named by the MD5 of the full request address. Each page gets its own file,
        // and a repeat request reuses that name.
        File answer = new File(DDStorageUtils.getCacheDirectoryPath(context) + "answers", DDUtil.md5(api));
        DDHttp.download(api, "", answer, new DownloadCallBack<File>() {
            @Override
            public void progress(int percent) {
            }

            @Override
            public void onError(NetCode code) {
                // Code -1 is taken as no connection. Every other code counts as a service error.
                if (code.code == -1) {
                    cb.onConnectFail();
                } else {
                    cb.onFail();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void getData(File data) {
                DDXiutanBean bean;
                // A file or JSON that does not read goes to onFail. An empty file makes Gson
                // return null, which reaches onSuccess as null.
                try {
                    Reader reader = new InputStreamReader(new FileInputStream(data), "UTF-8");
                    try {
                        bean = DDJsonUtils.GSON.fromJson(reader, DDXiutanBean.class);
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    cb.onFail();
                    return;
                }
                cb.onSuccess(bean);
            }
        });
    }
}
