/*
 * Numbers the kinds of search match and folds them into a few coarser match types through
 * getMatchType.
 */
package com.gartevo.dj.model;

public class SearchType {
	public static final int TYPE_UNKNOWN = 0;//未定
	public static final int TYPE_COUNT = 1;//共多少种
	public static final int TYPE_GROUP_CH = 2;//通讯录组名
	public static final int TYPE_ORG_CH = 3;//组织架构
	public static final int TYPE_LOCAL_CHINESE_CHARACTER = 4;//中文名全称
	public static final int TYPE_LOCAL_PY_ALL = 5;//拼音全拼
	public static final int TYPE_LOCAL_NUM_NAME = 6;//名字加数字
	public static final int TYPE_LOCAL_PY_INITIAL = 7;//拼音首字母
	public static final int TYPE_LOCAL_NUM = 8;//号码
	public static final int TYPE_LOCAL_NUM_REGULAR = 9;//号码整体类型正常
	public static final int TYPE_CENTREX_SHORT = 10;
	public static final int TYPE_MOBILENUM = 11;
	public static final int TYPE_SHORTNUM = 12;
	public static final int TYPE_CHINESE_CHARACTER = 13;
	public static final int TYPE_PY_ALL = 14;
	public static final int TYPE_NUM_NAME = 15;
	public static final int TYPE_PY_INITIAL = 16;


	/**
	 * Types 4 to 9 give 1, TYPE_UNKNOWN gives 2, TYPE_GROUP_CH gives 3 and TYPE_ORG_CH gives 4.
	 * Everything else gives 0, including TYPE_COUNT, 10 to 16 and out-of-range values. For
	 * example, TYPE_LOCAL_PY_ALL (5) gives 1 and TYPE_PY_ALL (14) gives 0.
	 */
	public static int getMatchType(int searchType){
		int matchType = 0;
		if(searchType < TYPE_CENTREX_SHORT || searchType > TYPE_PY_INITIAL){
			if(searchType >= TYPE_LOCAL_CHINESE_CHARACTER && searchType <= TYPE_LOCAL_NUM_REGULAR){
				matchType = 1;
			}else if(searchType == TYPE_UNKNOWN){
				matchType = 2;
			}else if(searchType == TYPE_GROUP_CH){
				matchType = 3;
			}else if(searchType == TYPE_ORG_CH){
				matchType = 4;
			}
		}
		return matchType;	
	}
}
