package com.alsavo.ui.extend;

import android.content.Context;
import android.text.TextUtils;

import com.alsavo.commons.config.DDExtendFeild;

/** The address field (type 4): a text field on one line, cut with "…" where its line ends. */
public class DDExtendFieldAddress extends DDExtendFieldCommon {

    public DDExtendFieldAddress(Context context, DDExtendFeild config) {
        super(context, config);
    }

    @Override
    public void init() {
        // The base settings come first, then single-line overrides any line settings from them.
        super.init();
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        // A father width of 0 (never set) leaves the width unbounded.
        if (mFatherWidth > 0) {
            setMaxWidth(mFatherWidth);
        }
    }
}
