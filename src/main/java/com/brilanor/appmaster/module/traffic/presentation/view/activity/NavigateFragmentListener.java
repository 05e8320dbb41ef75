package com.brilanor.appmaster.module.traffic.presentation.view.activity;

import com.brilanor.appmaster.module.traffic.navigation.FragmentType;

/**
 * Implemented by the host activity; traffic views call it to switch screens.
 */
public interface NavigateFragmentListener {

    /**
     * @param currentFragment the type of the fragment to show.
     * @return true if change successfully.
     */
    boolean navigateTo(FragmentType currentFragment);

}
