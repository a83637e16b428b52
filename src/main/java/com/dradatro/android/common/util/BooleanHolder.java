/*
 * Wraps one mutable boolean so several holders of the same object can read and change a shared
 * flag.
 */
package com.dradatro.android.common.util;

public class BooleanHolder
{

	private boolean value;

	public BooleanHolder(boolean value)
	{
		this.value = value;
	}

	public void setValue(boolean value)
	{
		this.value = value;
	}

	public boolean getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(value);
	}
}
