/*
 * Plain holder for one dated point of a trend chart: a creation date plus three Float averages
 * (M1M2, MF, DMAA), each read and set independently through getters and setters, with no checks,
 * so every value starts null.
 */
package com.norvabex.halluxvalgus_free.core;

import java.util.Date;

public class ChartAvgTrendItem {
	
	private Date creationDate;
	private Float avgM1M2;
	private Float avgMF;
	private Float avgDMAA;
	
	public Date getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	public Float getAvgM1M2() {
		return avgM1M2;
	}
	
	public void setAvgM1M2(Float avgM1M2) {
		this.avgM1M2 = avgM1M2;
	}
	
	public Float getAvgMF() {
		return avgMF;
	}
	
	public void setAvgMF(Float avgMF) {
		this.avgMF = avgMF;
	}
	
	public Float getAvgDMAA() {
		return avgDMAA;
	}
	
	public void setAvgDMAA(Float avgDMAA) {
		this.avgDMAA = avgDMAA;
	}
	
}
