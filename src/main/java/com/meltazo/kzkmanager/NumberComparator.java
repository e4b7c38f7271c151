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

	// 1: number, 2: carrier, 3: contract date, 4: last buy date
	@Override
	public int compare(NumberInfo lhs, NumberInfo rhs) {
		// An unknown pattern returns 0, leaving every pair equal and the order unchanged by a
		// stable sort.
		int ret = 0;
		if (sortPattern == 1) 
			ret = lhs.getNumber().compareTo(rhs.getNumber());
		else if (sortPattern == 2) 
			ret = lhs.getCarrier() - rhs.getCarrier();
		else if (sortPattern == 3) 
			ret = lhs.getContractDate().compareTo(rhs.getContractDate());
		else if (sortPattern == 4) 
			ret = lhs.getLastBuyDate().compareTo(rhs.getLastBuyDate());
		return ret;
	}

}
