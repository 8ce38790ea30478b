/*
 * Turns text into the phone-keypad digits of its letters, so typed digits can be matched against
 * names.
 */
package com.galrazo.library.utils;

import android.text.TextUtils;

public class StringToNumT9Util {
	public static String getNumString(String oldString){
		String  newString = null;
		// Null or empty input returns null, not an empty string.
		if(oldString!=null&&!TextUtils.isEmpty(oldString)){
			newString="";
			// Letters map case-insensitively (pqrs to 7, tuv to 8, wxyz to 9) and "1" is kept.
			// Every other character is dropped, so "Bob 0" gives "262".
			for(int i=0;i<oldString.length();i++){
				String str = oldString.charAt(i)+"";
				if(str.equals("1")){
					newString+="1";
				}else if(str.equals("a")||str.equals("b")||str.equals("c")||str.equals("A")||str.equals("B")||str.equals("C")){
					newString+="2";
				}else if(str.equals("d")||str.equals("e")||str.equals("f")||str.equals("D")||str.equals("E")||str.equals("F")){
					newString+="3";
				}else if(str.equals("g")||str.equals("h")||str.equals("i")||str.equals("G")||str.equals("H")||str.equals("I")){
					newString+="4";
				}else if(str.equals("j")||str.equals("k")||str.equals("l")||str.equals("J")||str.equals("K")||str.equals("L")){
					newString+="5";
				}else if(str.equals("m")||str.equals("n")||str.equals("o")||str.equals("M")||str.equals("N")||str.equals("O")){
					newString+="6";
				}else if(str.equals("p")||str.equals("q")||str.equals("r")||str.equals("s")||
						str.equals("P")||str.equals("Q")||str.equals("R")||str.equals("S")){
					newString+="7";
				}else if(str.equals("t")||str.equals("u")||str.equals("v")||
						str.equals("T")||str.equals("U")||str.equals("V")){
					newString+="8";
				}else if(str.equals("w")||str.equals("x")||str.equals("y")||str.equals("z")||
						str.equals("W")||str.equals("X")||str.equals("Y")||str.equals("Z")){
					newString+="9";
				}
			}
		}
		return newString;
	}
}
