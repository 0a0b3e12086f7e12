/*
 * Plain holder for timing values: a total and a session elapsed time, a per-name map of elapsed
 * times and a current time. All start at zero or empty and are read or replaced through getters
 * and setters with no checks.
 */
package com.garlalin.fetch.util;

import java.util.HashMap;
import java.util.Map;

public class Milestone
{
	private long totalElapseTime;
	private long sessionElapseTime;
	private Map<String, Long> milestoneElapseTime;
	private long currentTime;
	
	public Milestone() {
		totalElapseTime = 0;
		sessionElapseTime = 0;
		milestoneElapseTime =  new HashMap<String, Long>();
		currentTime = 0;
	}
	
	public long getTotalElapseTime()
	{
		return totalElapseTime;
	}
	public void setTotalElapseTime(long totalElapseTime)
	{
		this.totalElapseTime = totalElapseTime;
	}
	public long getSessionElapseTime()
	{
		return sessionElapseTime;
	}
	public void setSessionElapseTime(long sessionElapseTime)
	{
		this.sessionElapseTime = sessionElapseTime;
	}
	public Map<String, Long> getMilestoneElapseTime()
	{
		return milestoneElapseTime;
	}
	/**
	 * Replaces the map reference itself, so a null passed here is what getMilestoneElapseTime
	 * returns afterwards.
	 */
	public void setMilestoneElapseTime(Map<String, Long> milestoneElapseTime)
	{
		this.milestoneElapseTime = milestoneElapseTime;
	}
	public long getCurrentTime()
	{
		return currentTime;
	}
	public void setCurrentTime(long currentTime)
	{
		this.currentTime = currentTime;
	}

}
