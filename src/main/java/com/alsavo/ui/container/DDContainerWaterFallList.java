/*
 * Gives the list base one waterfall sub-container per position, each built from this container's
 * state and given that position's option.
 */
package com.alsavo.ui.container;

import com.alsavo.commons.bean.DDOptionsBean;
import com.alsavo.ui.actionbar.DDActionBar;
import com.alsavo.ui.utils.DDScreenUtils;

public class DDContainerWaterFallList extends DDContainerListBase<DDSubContainerWaterFall> {
    @Override
    public DDSubContainerWaterFall getSubContainer(DDActionBar actionBar, DDOptionsBean option, int position,
                                                   int paddingTop, int paddingBottom) {
        DDSubContainerWaterFall container = new DDSubContainerWaterFall(actionBar, mActivity, module, listConfig, component);
        // Top padding: paddingTop with no module, only scaled listPaddingTop when isTop is set,
        // else their sum. Example: 100 plus a scaled 20 gives 120. Bottom padding: paddingBottom
        // with no action bar or under the module protocol, else scaled uiPaddingBottom.
        container.setPadding(module == null ? paddingTop : (module.isTop ? DDScreenUtils
                .to320(module.listPaddingTop) : paddingTop + DDScreenUtils.to320(module.listPaddingTop)),
                (isNotHaveActionbar || isByModuleProtocolOpen) ? paddingBottom : DDScreenUtils
                        .to320(module.uiPaddingBottom));
        container.setOption(option);
        return container;
    }

    @Override
    protected String getContainerType() {
        return "waterfall_container";
    }

}
