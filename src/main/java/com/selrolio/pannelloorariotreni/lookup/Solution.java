/*
 * Holds the ordered train legs of one travel solution; any duration passed in is discarded.
 */
package com.selrolio.pannelloorariotreni.lookup;

import java.util.ArrayList;

public class Solution {
	private ArrayList<TrainLeg> legs = new ArrayList<TrainLeg>();

	public ArrayList<TrainLeg> getLegs() {
		return legs;
	}

	public void setDuration(String duration) {
		// The duration is not stored.
	}

}
