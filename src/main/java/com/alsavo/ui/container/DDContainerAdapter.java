package com.alsavo.ui.container;

import com.alsavo.commons.bean.DDOptionsBean;

/** Makes the page of a filter node for one option, with the given top and bottom space in px. */
public interface DDContainerAdapter<T extends DDSubContainerBase> {
    /**
     * index is the option's position. top and bottom are in px.
     */
    T getContainer(DDOptionsBean options, int index, int top, int bottom);
}
