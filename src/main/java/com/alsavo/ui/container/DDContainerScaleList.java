/*
 * Supplies DDSubContainerScaleList pages to the filter node of DDContainerListBase, one per
 * option, each with its padding and option set.
 */
package com.alsavo.ui.container;

import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.utils.DDScreenUtils;

public class DDContainerScaleList extends DDContainerListBase<DDSubContainerScaleList> {
    @Override
    protected boolean isBelowActionBar() {
        return false;
    }

    @Override
    public DDSubContainerScaleList getSubContainer(DDActionBar actionBar, DDOptionsBean options, int index, int top, int bottom) {
        DDSubContainerScaleList mDDSubContainerScaleList = new DDSubContainerScaleList(getActivity(), module, listConfig, component);
        int paddingTop;
        // Example: when to320(listPaddingTop) is 10 and top is 96, a top module gets 10 and any
        // other module gets 106.
        if(module!=null&&module.isTop){
            paddingTop = DDScreenUtils.to320(module.listPaddingTop);
        }else {
            paddingTop = top + DDScreenUtils.to320(module.listPaddingTop);
        }
        // Without an action bar or when opened through the module protocol, the bottom value from
        // the filter node is used; otherwise the module's scaled uiPaddingBottom is used.
        int paddingBottom = isNotHaveActionbar || isByModuleProtocolOpen ? bottom : DDScreenUtils.to320(module.uiPaddingBottom);
        mDDSubContainerScaleList.setPadding(paddingTop, paddingBottom);
        mDDSubContainerScaleList.setOption(options);
        return mDDSubContainerScaleList;
    }

    @Override
    protected String getContainerType() {
        return "itemscale_container";
    }
}
