/*
 * Holds the network type, placement id and ad unit id given to ad callbacks; they are set once in
 * the constructor and only read afterwards, and toString renders them in brackets for logs.
 */
package com.branelin;

import com.base.IPublic;

public class BranelinAdInfo implements IPublic{
	private String networkType;
	private String placementId;
	private String adUnitId;
	public BranelinAdInfo(String type,String placement,String unit) {
		 networkType = type;
		 placementId = placement;
		 adUnitId = unit;
	}
	public String getAdUnitId() {
		return adUnitId;
	}
	public String getNetworkType() {
		return networkType;
	}
	public String getPlacementId() {
		return placementId;
	}
	@Override
	public String toString() {
		return "[networkType:"+networkType+"---placementId:"+placementId+"---adUnitId:"+adUnitId+"]";
	}
	
	
}
