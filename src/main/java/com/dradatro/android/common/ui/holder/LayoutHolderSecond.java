/*
 * Declares an empty class with no fields or methods.
 */
package com.dradatro.android.common.ui.holder;

public class LayoutHolderSecond
{
}
