/*
 * Placeholder component whose holder is a plain text view telling the user the component cannot be
 * shown and asking them to update the app.
 */
package com.alsavo.ui.component.v2;

import android.content.Context;
import android.widget.TextView;

import com.alsavo.commons.config.DDListConfig;
import com.alsavo.commons.config.DDModule;
import com.alsavo.ui.container.DDComponentLayout;

public class ItemViewNone extends DDComponentLayout {

    public ItemViewNone(Context context, DDModule module, DDListConfig listConfig) {
        super(context, module, listConfig);
        TextView textView = new TextView(context);
        // Drops the font's extra top and bottom padding so the text sits tightly in its holder.
        textView.setIncludeFontPadding(false);
        textView.setText("无法显示该组件，请更新版本");
        holder = textView;
    }

}
