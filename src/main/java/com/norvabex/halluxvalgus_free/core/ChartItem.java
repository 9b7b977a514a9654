package com.norvabex.halluxvalgus_free.core;

/**
 * One value of a chart: a key (such as the gender "M" or "F") and its count.
 */
public class ChartItem {
	
	private String key;
	private Integer value;
	
	public String getKey() {
		return key;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public Integer getValue() {
		return value;
	}
	
	public void setValue(Integer value) {
		this.value = value;
	}
	
}
