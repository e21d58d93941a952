package com.renritix.monster.util;

import java.util.ArrayList;
import java.util.List;

public class RandomFile {

	// Converts the number to a base-36 string (digits, then lowercase letters)
	public static String toBase36(long num){
		List<Character> strs = new ArrayList<Character>();
		long quotient = getDivideQuotient(num);
		long mod = getDivideMod(num);
		
		strs.add(get62bit(mod));
		// Digits are collected least significant first and reversed below. Example: 100 gives mod
		// 28 ('s') and quotient 2, so "2s".
		while(quotient >= 36){
			long temp = quotient;
			quotient = getDivideQuotient(temp);
			strs.add(get62bit(getDivideMod(temp)));
		}
		// A zero top digit is skipped, so 0 returns just "0".
		if(quotient > 0){
			strs.add(get62bit(quotient));
		}
		
		StringBuffer temp = new StringBuffer("");
		while (!strs.isEmpty()) {
			temp.append("" + strs.get(strs.size()-1));
			strs.remove(strs.size()-1);
		}
		return temp.toString();
	}
	
	// Maps 0-9 to '0'-'9', 10-35 to 'a'-'z', higher values to uppercase letters
	private static char get62bit(long num){
		if(num < 10){
			return (char)(48+num);
		}else if(num < 36){
			return (char)(87+num);
		}else{
			return (char)(29+num);
		}
	}
	
	private static long getDivideQuotient(long num){
		return num/36;
	}
	
	private static long getDivideMod(long num){
		return num%36; 
	}
}
