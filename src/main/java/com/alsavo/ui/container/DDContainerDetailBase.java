package com.alsavo.ui.container;

import android.os.Bundle;

import com.alsavo.commons.config.DDConfig;
import com.alsavo.commons.v2.bean.DDContentBean;
import com.alsavo.http.v2.res.NetCode;
import com.alsavo.http.v2.res.ObjectRCB;
import com.alsavo.ui.R;
import com.alsavo.ui.dialog.DDToast;
import com.alsavo.ui.utils.DDUri;

import java.util.HashMap;

/**
 * The detail screen of a content: the content comes in the extra map that the window was
 * opened with, or is loaded from the server by the id in the arguments.
 */
public abstract class DDContainerDetailBase extends DDContainerBase {
    protected DDContentBean contentBean;
    protected HashMap<String, Object> extra;
    private String contentId;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "extra" argument must be a HashMap.
            extra = (HashMap<String, Object>) getArguments().getSerializable("extra");
            contentId = getArguments().getString("contentId");
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Detail screens always get the back action, whatever isByModuleProtocolOpen says.
        actionBar.setActionView(getActionView(R.drawable.navbar_back_selector));
    }

    /** Shows contentBean; isLocalData tells a content at hand from one the server just sent. */
    protected abstract void adapterData(boolean isLocalData);

    protected void loadComponentData() {
        // A content passed in extra is used and no request is made. With neither that content nor
        // an id, nothing is shown.
        if (extra != null && extra.get("contentBean") instanceof DDContentBean) {
            contentBean = (DDContentBean) extra.get("contentBean");
            adapterData(true);
        } else if (contentId != null) {
            DDComponentLoader.loadContentData(contentId, new ObjectRCB<DDContentBean>() {
                @Override
                public void onCache(DDContentBean t) {
                    contentBean = t;
                    adapterData(true);
                }

                @Override
                public void onSuccess(DDContentBean t) {
                    // A screen that is gone or finishing ignores the server's answer.
                    if (!activityIsNULL()) {
                        contentBean = t;
                        adapterData(false);
                    }
                }

                @Override
                public void onError(NetCode code) {
                    // Errors are shown only while the screen is still alive.
                    if (!activityIsNULL()) {
                        DDToast.showToast(mContext, code.msg);
                    }
                }
            });
        }
    }

    /** Opens the comments of contentBean: the comment list module, for the content's id. */
    protected void goToCommentList() {
        if (contentBean != null) {
            DDUri.open(mContext, DDUri.SCHEME + "://module/" + DDConfig.appConfig.commentModule + "?contentId=" + contentBean.id);
        }
    }
}
