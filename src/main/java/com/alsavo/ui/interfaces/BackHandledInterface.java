package com.alsavo.ui.interfaces;

import com.alsavo.ui.activity.DDBaseFragment;

/**
 * An activity that offers the back key first to the fragment set here.
 */
public interface BackHandledInterface {
    /**
     * Sets which fragment the activity offers the back key to first.
     */
    void setSelectedFragment(DDBaseFragment selectedFragment);
}
