/*
 * Provides regex helpers that cut text out of strings, where replaceMatches calls removeFirstMatch
 * to edit only inside each region matched by an outer pattern. Patterns are compiled on every call
 * with DOTALL and MULTILINE, so '.' spans newlines and '^' and '$' match at line breaks.
 */
package com.welvador.abookalib.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtil {

	public static String removeFirstMatch(String input, String key) {
	
		Pattern p = Pattern.compile(key, Pattern.DOTALL | Pattern.MULTILINE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(input);
		
		int start = 0;
		StringBuilder result = new StringBuilder();
		
		// Only the first match is cut, so removing "\d" from "a1b2" gives "ab2", and with no match
		// the input is returned whole.
		if (m.find()) {
			
			result.append(input.substring(0, m.start()));
			start = m.end();
			
		}
		
		result.append(input.substring(start));
		return result.toString();
		
	}
	
	public static String replaceMatches(String input, String key, String regexp) {
		
		Pattern p = Pattern.compile(key, Pattern.DOTALL | Pattern.MULTILINE | Pattern.UNICODE_CASE);
		Matcher m = p.matcher(input);
		
		int start = 0;
		StringBuilder result = new StringBuilder();
		
		while (m.find()) {
			
			result.append(input.substring(start, m.start()));
			String substr = input.substring(m.start(), m.end());
			// The inner pattern sees only the matched text, so with key "<b>.*?</b>" and regexp
			// "<b>", the input "<b>x</b> <b>y</b>" becomes "x</b> y</b>".
			substr = RegexUtil.removeFirstMatch(substr, regexp);
			result.append(substr);
			
			start = m.end();
			
		}
		
		result.append(input.substring(start));
		return result.toString();
		
	}
	
}
