package org.bridalor.android.ui.util;

public class App_Config {
	/**
	 * Contents DRM Type
	 * */
	public static String DRM_T_NONE = "NONE";
	public static String DRM_T_INNO = "INNODRM";
	public static String DRM_T_TALSARA = "KM";
	
	public static String DABOOK_URL_PARAM_DEV_TYPE = "a";
	
	/**
	 * 로그인 호출 시 파라미터로 사용되는 이름 정의
	 * */
	public static String DABOOK_USER_ID = "userId";
	public static String DABOOK_USER_PW = "userPw";
	public static String DABOOK_USER_LIB = "userLib";
	
	/**
	 * 앱 호출 스키마 정의
	 * */
	public static String DABOOK_APPCALL_SCHEME = "dabooke://";
	public static String DABOOK_APPCALL_SCHEME_BUYLIST = DABOOK_APPCALL_SCHEME + "movebuylist";
	public static String DABOOK_APPCALL_SCHEME_DOWNLOAD = DABOOK_APPCALL_SCHEME + "ebookdown";
	
	/**
	 * 웹에서 호출되는 스키마 정의
	 * */
	public static String DABOOK_SCHEME = "dabook://";
	public static String DABOOK_SCHEME_LOGIN = DABOOK_SCHEME + "login_ok";
	public static String DABOOK_SCHEME_DOWNLOAD = DABOOK_SCHEME + "ebookdown";
	
	/**
	 * URL 정의
	 * */
	public static String DABOOK_URL = "http://m.ebookstore.example/";
	public static String DABOOK_URL_UNIV_CHOISE = "http://m.ebookstore.example/e_univ_login/univ_choise.asp";  // 대학교 선택 URL
	public static String DABOOK_URL_STORE_HOME = "http://m.ebookstore.example/e_main/main.asp"; // 스토어 메인
	public static String DABOOK_URL_STORE_CATEGORY = "http://m.ebookstore.example/e_category/m_category_list.asp"; // 카테고리 메인
	public static String DABOOK_URL_STORE_SEARCH = "http://m.ebookstore.example/e_search/m_search_list.asp"; // 통합검색 메인
	public static String DABOOK_URL_STORE_BUY_LIST = "http://m.ebookstore.example/e_main/mybooks.asp"; // 구매목록 메인
	
	public static String GCM_REG_URL = "http://support.ebookstore.example/libAPI/api_gcm_add.asp"; // GCM ID 등록 URL
	public static String GCM_PRODUCT_NUMBER = "YOUR_GCM_SENDER_ID"; // GCM 제품 번호
}
