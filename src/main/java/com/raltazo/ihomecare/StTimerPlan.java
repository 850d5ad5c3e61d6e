/*
 * Plain holder for one numbered timer window, given as start and end hours and minutes, assigned
 * field by field in the constructor.
 */
package com.raltazo.ihomecare;

public class StTimerPlan {
	public int index;
	public int starthour;
	public int startminute;
	public int endhour;
	public int endminute;
	public StTimerPlan(int index, int starthour, int startminute, int endhour,
			int endminute) {
		super();
		this.index = index;
		this.starthour = starthour;
		this.startminute = startminute;
		this.endhour = endhour;
		this.endminute = endminute;
	}
	
	
}
