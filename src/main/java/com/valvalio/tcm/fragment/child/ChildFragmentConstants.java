/*
 * Handler message codes: ChildFragment sends the first two, and all six are distinct consecutive
 * values from 1 to 6.
 */
package com.valvalio.tcm.fragment.child;

public interface ChildFragmentConstants {
	public static final int SHOW_CALENDAR_WHAT=1;
	public static final int HIDE_CALENDAR_WHAT=SHOW_CALENDAR_WHAT+1;
	public static final int START_TIMEING=SHOW_CALENDAR_WHAT+2;
	public static final int SHOW_TIMEING=SHOW_CALENDAR_WHAT+3;
	public static final int STOP_TIMEING=SHOW_CALENDAR_WHAT+4;
	public static final int TO_BOOKINFO=SHOW_CALENDAR_WHAT+5;
}
