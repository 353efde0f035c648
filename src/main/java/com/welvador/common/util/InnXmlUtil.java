package com.welvador.common.util;

public class InnXmlUtil {
    private static final String TAG = "inno";
    private static String CLASS = "InnXmlUtil";
    private static boolean D = false;

	/**
	 * 숫자 Entity로 인코딩된 문자를 이름 Entity 표현으로 변경
	 * &#x003c; => &lt;
	 * &#x003e; => &gt;
	 * @param s
	 * @return 변경된 문자열
	 */
	public static String EncodeEntityFromXML(String s){
		String Val = s;
		// Only the four-digit hex forms in both letter cases are replaced. Forms such as "&#60;"
		// or "&#x3c;" pass through unchanged.
		return Val.replace("&#x003e;", "&gt;" ).replace("&#x003c;", "&lt;" ).replace("&#x003E;", "&gt;" ).replace("&#x003C;", "&lt;" );
	}
}
