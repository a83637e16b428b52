/*
 * Serializable value holder describing one page: the Fragment class to show, its resource ids and
 * a tag.
 */
package com.dradatro.android.common.devices;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public class PageInfo implements Serializable {
    public Class<? extends Fragment> fragmentClass;
    public int titleResId;
    public int descResId;
    public int imageResId;
    public String tag;
}
