/*
 * Orders NumberInfo entries by the single key chosen by sortPattern, which setSortPattern can
 * change between sorts.
 */
package com.meltazo.kzkmanager;

import java.util.Comparator;

public class NumberComparator implements Comparator<NumberInfo> {
	private int sortPattern;
	
	public NumberComparator(int pattern) {
		sortPattern = pattern;
	}
	
	public int getSortPattern() {
		return sortPattern;
	}

	public void setSortPattern(int sortPattern) {
		this.sortPattern = sortPattern;
	}

	@Override
	public int compare(NumberInfo lhs, NumberInfo rhs) {
		// An unknown pattern leaves 0, so every pair compares equal and a stable sort keeps the
		// input order; carrier order subtracts the integer codes.
		int ret = 0;
		if (sortPattern == Common.SORT_NUMBER) 
			ret = lhs.getNumber().compareTo(rhs.getNumber());
		else if (sortPattern == Common.SORT_CARRIER) 
			ret = lhs.getCarrier() - rhs.getCarrier();
		else if (sortPattern == Common.SORT_CONTRACT) 
			ret = lhs.getContractDate().compareTo(rhs.getContractDate());
		else if (sortPattern == Common.SORT_LASTBUY) 
			ret = lhs.getLastBuyDate().compareTo(rhs.getLastBuyDate());
		return ret;
	}

}
