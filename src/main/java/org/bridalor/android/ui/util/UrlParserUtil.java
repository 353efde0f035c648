package org.bridalor.android.ui.util;

import android.content.Context;
import android.util.Base64;

import com.androidquery.util.XmlDom;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Builds the addresses of the store and library servers.
 * The store's host is named here alone; library addresses are built on the domain that the
 * library list gives (MOBILE_URL, kept as LM_DOMAIN / MAIN_URL / CM_MAIN_URL).
 * Calls that take a Context add the device's UDID, by which a library knows its logged-in user.
 */
public class UrlParserUtil {

	private static final String STORE = "http://store.bridalor.example";

	/**
	 * 스토어 웹 페이지
	 * */
	public static String bridalorStoreUrl = STORE + "/mobile/main.do";			// 스토어 메인
	public static String storeMyBook = STORE + "/mobile/myBook.do";				// 구매한 책
	public static String myShopUrl = STORE + "/mobile/myShop.do";				// 내 상점
	public static String bridalorLogoutUrl = STORE + "/mobile/logout.do";		// 웹 로그아웃
	public static String storeIdSearchUrl = STORE + "/mobile/idSearch.do";		// 아이디 찾기
	public static String storePwdSearchUrl = STORE + "/mobile/pwdSearch.do";	// 비밀번호 찾기
	public static String storeGuestJoinUrl = STORE + "/mobile/join.do";			// 회원가입
	public static String b2cGuideUrl = STORE + "/mobile/guide/b2c.do";			// 스토어 이용안내
	public static String b2bGuideUrl = STORE + "/mobile/guide/b2b.do";			// 도서관 이용안내

	/**
	 * 도서관 리스트 버전 (URL 태그에 리스트 주소)
	 * */
	public static String libraryVersiontUrl = STORE + "/api/library/version.xml";

	public static String getVersionApiUrl(String packageName) {
		return STORE + "/api/version.xml?package=" + encode(packageName);
	}

	/**
	 * 스토어 첫 화면. 로그인 토큰이 있으면 웹 세션도 로그인한다.
	 */
	public static String getLoadUrl(Context context) {
		if (Constant.mszAccessToken != null && !Constant.mszAccessToken.equals("")) {
			return bridalorLoginUrl(Constant.mszAccessToken);
		}
		return bridalorStoreUrl;
	}

	public static String bridalorLoginUrl(String accessToken) {
		return STORE + "/mobile/tokenLogin.do?accesstoken=" + encode(accessToken);
	}

	public static String searchBookUrl(String search) {
		return STORE + "/mobile/search.do?query=" + encode(search);
	}

	public static String getLoginUrl(String id, String pwd) {
		return STORE + "/api/login.xml?id=" + encode(id) + "&pwd=" + encode(pwd);
	}

	public static String downBookUrl(String accessToken, String sellType, String buyordernum) {
		return STORE + "/api/downBook.xml?accesstoken=" + encode(accessToken) + "&sellType=" + encode(sellType) + "&buyordernum=" + encode(buyordernum);
	}

	public static String getImageApiUrl(String buyordernum) {
		return STORE + "/api/bookImage.xml?buyordernum=" + encode(buyordernum);
	}

	/**
	 * 다운로드 API의 license 값(Base64로 인코딩된 XML)을 읽는다.
	 */
	public static XmlDom storeDownXml(String license) throws Exception {
		byte[] xml = Base64.decode(license, Base64.DEFAULT);
		return new XmlDom(new String(xml, "UTF-8"));
	}

	public static String storeDownUrl(Context context, String SPID, String USER, String CID, String STARTDAY, String ENDDAY, String FILETYPE, String PID) {
		return STORE + "/api/bookFile.do?SPID=" + encode(SPID) + "&USER=" + encode(USER) + "&CID=" + encode(CID)
				+ "&STARTDAY=" + encode(STARTDAY) + "&ENDDAY=" + encode(ENDDAY) + "&FILETYPE=" + encode(FILETYPE)
				+ "&PID=" + encode(PID) + "&UDID=" + encode(App_DB.getUDID(context));
	}

	public static String getBannerUrl() {
		return STORE + "/api/banner.xml";
	}

	public static String getBannerUrl(String eancode) {
		return STORE + "/api/banner.xml?eancode=" + encode(eancode);
	}

	/**
	 * 도서관 로그인
	 */
	public static String getParseUrl(String domain, String id, String pw, String os, String uuid) {
		return libraryUrl(domain) + "/api/login.xml?id=" + encode(id) + "&pw=" + encode(pw) + "&os=" + encode(os) + "&UDID=" + encode(uuid);
	}

	public static String categoryUrl(String domain) {
		return libraryUrl(domain) + "/api/category.xml";
	}

	public static String webCategoryUrl(String domain) {
		return libraryUrl(domain) + "/web/category.html";
	}

	/**
	 * 검색 피드. 호출하는 쪽에서 "&UDID="를 붙인다.
	 */
	public static String searchUrl(String domain, String search) {
		return libraryUrl(domain) + "/api/books.xml?query=" + encode(search);
	}

	public static String detailUrl(Context context, String domain, String id) {
		return libraryUrl(domain) + "/api/detail.xml?id=" + encode(id) + udid(context);
	}

	/**
	 * 대여 목록
	 */
	public static String rentalCheckUrl(Context context, String domain) {
		return libraryUrl(domain) + "/api/loans.xml?" + udid(context).substring(1);
	}

	public static String rentalCheckUrl(Context context, String domain, String libSeq) {
		return rentalCheckUrl(context, domain) + "&lib_seq=" + encode(libSeq);
	}

	/**
	 * 예약 목록
	 */
	public static String getReservationUrl(Context context, String domain) {
		return libraryUrl(domain) + "/api/reservations.xml?" + udid(context).substring(1);
	}

	public static String getBookCheckUrl(Context context, String domain, String libCd) {
		return libraryUrl(domain) + "/api/bookCheck.xml?lib_cd=" + encode(libCd) + udid(context);
	}

	/**
	 * 다운로드 정책(SPID, CID, SPPID, DRM, ENDDAY, FILETYPE)
	 */
	public static String getParamUrl(Context context, String domain, String libCd) {
		return libraryUrl(domain) + "/api/downloadParam.xml?lib_cd=" + encode(libCd) + udid(context);
	}

	public static String downloadUrl(Context context, String domain, XmlDom paramXml) {
		return libraryUrl(domain) + "/api/download.do?SPID=" + encode(paramXml.text("SPID")) + "&CID=" + encode(paramXml.text("CID"))
				+ "&SPPID=" + encode(paramXml.text("SPPID")) + udid(context);
	}

	/**
	 * 대여 (HTML 응답)
	 */
	public static String rentalUrl(Context context, String domain, String id) {
		return libraryUrl(domain) + "/lending.html?id=" + encode(id) + udid(context);
	}

	/**
	 * 대여 (XML 응답)
	 */
	public static String rentalXmlUrl(Context context, String domain, String id) {
		return libraryUrl(domain) + "/api/lending.xml?id=" + encode(id) + udid(context);
	}

	/**
	 * 예약. 도서관의 TAG_NAME 형식(html / xml)으로 응답한다.
	 */
	public static String reserveUrl(Context context, String domain, String id) {
		return libraryUrl(domain) + "/reserve.do?id=" + encode(id) + udid(context);
	}

	public static String reservecancelUrl(Context context, String domain, String id) {
		return libraryUrl(domain) + "/reserveCancel.do?id=" + encode(id) + udid(context);
	}

	/**
	 * 반납. row의 CM_MAIN_URL(도서관)과 CM_LIB_CD(대여 코드)를 쓴다.
	 */
	public static String returnUrl(Context context, HashMap<String, String> row) {
		return libraryUrl(row.get("CM_MAIN_URL")) + "/api/return.xml?lib_cd=" + encode(row.get("CM_LIB_CD")) + udid(context);
	}

	private static String libraryUrl(String domain) {
		String url = domain == null ? "" : domain.trim();
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		return "http://" + url;
	}

	private static String udid(Context context) {
		return "&UDID=" + encode(App_DB.getUDID(context));
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
