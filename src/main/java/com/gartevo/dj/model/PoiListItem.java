/*
 * Wraps a map point of interest with a selection flag for use in a selectable list. The
 * one-argument constructor starts it unselected.
 */
package com.gartevo.dj.model;

import com.amap.api.services.core.PoiItem;

/**
 * 已选中集合数据模型
 */
public class PoiListItem
{
	private PoiItem poiItem = null;
	private boolean isSelected = false;

	public PoiListItem(PoiItem poiItem)
	{
		this.poiItem = poiItem;
		isSelected = false;
	}

	public PoiListItem(PoiItem poiItem, boolean isSelected)
	{
		this.isSelected = isSelected;
		this.poiItem = poiItem;
	}

	public PoiItem getPoiItem()
	{
		return poiItem;
	}

	public void setPoiItem(PoiItem poiItem)
	{
		this.poiItem = poiItem;
	}

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}
}
