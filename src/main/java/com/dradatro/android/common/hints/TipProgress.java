/*
 * Mutable record of one tip's id and its two counters: increment raises count by one, while
 * lastCount changes only through its setter.
 */
package com.dradatro.android.common.hints;

public class TipProgress
{
    private long tipId;
    private long count;
    private long lastCount;

    public TipProgress(long tipId)
    {
        this.tipId = tipId;
    }

    /**
     * Leaves tipId at zero until setTipId is called.
     */
    public TipProgress()
    {
    }

    public long getTipId()
    {
        return tipId;
    }

    public void setTipId(long tipId)
    {
        this.tipId = tipId;
    }

    public long getCount()
    {
        return count;
    }

    public void setCount(long count)
    {
        this.count = count;
    }

    public long getLastCount()
    {
        return lastCount;
    }

    public void setLastCount(long lastCount)
    {
        this.lastCount = lastCount;
    }

    public void increment()
    {
        this.count++;
    }
}
