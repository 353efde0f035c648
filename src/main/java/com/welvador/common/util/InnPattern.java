/*
 * Removes regex matches from a string, either every match or only the first, and returns the
 * remaining text in order.
 */
package com.welvador.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InnPattern {
	
	public static String removeStringPattern(String source, String patternString, boolean isMulti) {				
	        
		// DOTALL lets '.' cross line breaks and MULTILINE makes ^ and $ match at each line;
		// UNICODE_CASE matters only if the pattern enables case-insensitivity.
		Pattern pattern = Pattern.compile(patternString,  Pattern.MULTILINE | Pattern.DOTALL | Pattern.UNICODE_CASE);
		Matcher matcher = pattern.matcher(source);
		StringBuilder sb = new StringBuilder();
		
		int i = 0;
		if(isMulti) { // 다중
			// Text between matches is copied and the matches are dropped; source "a1b2c" with
			// pattern "\\d" gives "abc", or "ab2c" when isMulti is false.
			while (matcher.find()) {
				sb.append(source.substring(i, matcher.start()));
				i = matcher.end();
			}
			sb.append(source.substring(i));
		} else { // 단일
			if (matcher.find()) {
				sb.append(source.substring(i, matcher.start()));
				i = matcher.end();
			}
			sb.append(source.substring(i));
		}
		
		return sb.toString();
	} 

}
