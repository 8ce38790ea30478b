/*
 * Base for search hits, keeping the match type, the index where the match starts and its length.
 * Hits order by match type, then by start index, and the length plays no part.
 */
package com.gartevo.dj.model;

public class SearchResultModel implements Comparable {
		

		private int matchType;
		private int matchLength;
		private int startIndex;
		
		public SearchResultModel(int matchType, int startIndex, int matchLength){
			this.matchType = matchType;
			this.matchLength = matchLength;
			this.startIndex = startIndex;
		}

		public int getMatchType() {
			return matchType;
		}

		public void setMatchType(int matchType) {
			this.matchType = matchType;
		}

		public int getMatchLength() {
			return matchLength;
		}

		public void setMatchLength(int matchLength) {
			this.matchLength = matchLength;
		}

		public int getStartIndex() {
			return startIndex;
		}

		public void setStartIndex(int startIndex) {
			this.startIndex = startIndex;
		}
		
		/**
		 * Returns -1 or 1 when the types differ, so a lower match type sorts first. Equal types
		 * compare by start index: type 1 at index 3 against type 1 at index 0 gives 3, so the
		 * earlier match sorts first. An argument that is not a SearchResultModel compares as
		 * equal.
		 */
		public int compareTo(Object another){
			int result = 0;
			if(another instanceof SearchResultModel){
				SearchResultModel anotherContactSearchItem = (SearchResultModel)another;
				int anotherSearchType = anotherContactSearchItem.getMatchType();
				
				result = this.matchType - anotherContactSearchItem.getMatchType();
				
				if(this.matchType - anotherSearchType < 0){
					result = -1;//当前的联系人项匹配度高，返回负值
				}else if(this.matchType == anotherSearchType){
					result = this.startIndex - anotherContactSearchItem.getStartIndex();
				}else if(this.matchType - anotherSearchType > 0){
					result = 1;
				}
			}
			return result;
		}
	}
