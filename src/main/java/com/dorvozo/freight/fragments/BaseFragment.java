/*
 * Abstract support-library Fragment that subclasses complete by implementing IViewInit.
 */
package com.dorvozo.freight.fragments;

import android.support.v4.app.Fragment;

import com.dorvozo.freight.interfaces.IViewInit;

public abstract class BaseFragment extends Fragment implements IViewInit {

}
