/*
 * Deprecated subclass that adds nothing and inherits all of AdjustTracker's behavior.
 */
package com.dradatro.android.common.util.tracking;

@Deprecated
public class LegacyAdjustTracker extends AdjustTracker {
}
