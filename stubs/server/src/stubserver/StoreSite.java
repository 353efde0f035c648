/*
 * Stand-in for the e-book store's servers: the XML APIs (version, login, cover, purchased-book licence,
 * book file, banner, library list), the store's mobile web pages, the web pages of the second program's
 * shell (the .asp pages with dabook:// links) and the push-registration API.
 * Billing is not rebuilt: an order stays unpaid until StubServer.markPaid, and the download API refuses it.
 */
package stubserver;

import stubserver.StubData.Book;
import stubserver.StubData.Category;
import stubserver.StubData.Library;
import stubserver.StubData.Loan;
import stubserver.StubData.Member;
import stubserver.StubData.Order;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.List;

import static stubserver.StubServer.enc;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.tag;

class StoreSite {

	static final String STORE = "http://" + StubData.STORE_HOST;
	static final String COOKIE = "BRIDALOR_SESSION";

	static Resp answer(StubData d, Req req) {
		String p = req.path;
		if (p.startsWith("/cover/") && p.endsWith(".png")) {
			return Resp.bytes("image/png", SampleBooks.cover(p.substring(7, p.length() - 4)));
		}
		if (p.equals("/api/version.xml")) return version(d, req);
		if (p.equals("/api/login.xml")) return login(d, req);
		if (p.equals("/api/bookImage.xml")) return bookImage(d, req);
		if (p.equals("/api/downBook.xml")) return downBook(d, req);
		if (p.equals("/api/bookFile.do")) return bookFile(d, req);
		if (p.equals("/api/banner.xml")) return banner(d, req);
		if (p.equals("/api/library/version.xml")) return libraryVersion(d);
		if (p.equals("/api/library/list.xml")) return libraryList(d);
		if (p.startsWith("/mobile/")) return page(d, req);
		if (p.endsWith(".asp") && !p.startsWith("/libAPI/")) return AspPages.answer(d, req);
		if (p.equals("/libAPI/api_gcm_add.asp")) return gcmAdd(d, req);
		return null;
	}

	private static Resp version(StubData d, Req req) {
		String v = d.appVersions.get(req.get("package"));
		return v == null ? Resp.text(404, "unknown package") : Resp.xml("<result>" + tag("VERSION", v) + "</result>");
	}

	private static Resp login(StubData d, Req req) {
		Member m = d.members.get(req.get("id"));
		if (m == null || !m.password.equals(req.get("pwd"))) {
			return Resp.xml("<result><result_code>1</result_code>" + tag("result_message", "아이디 또는 비밀번호가 올바르지 않습니다.") + "</result>");
		}
		return Resp.xml("<result><result_code>0</result_code><result_message/><user>" + tag("id", m.id) + tag("name", m.name)
				+ tag("accesstoken", d.newToken(m.id)) + "</user></result>");
	}

	private static Resp bookImage(StubData d, Req req) {
		Order o = d.orders.get(req.get("buyordernum"));
		if (o == null) {
			return Resp.xml("<result><result_code>3</result_code>" + tag("result_message", "주문 정보를 찾을 수 없습니다.") + "</result>");
		}
		return Resp.xml("<result><result_code>0</result_code><book>" + tag("title", o.book.title)
				+ tag("imgurl", STORE + "/cover/" + o.book.id + ".png") + "</book></result>");
	}

	/** Purchased-book info and licence (Base64 of the licence XML). */
	private static Resp downBook(StubData d, Req req) {
		String userId = d.tokens.get(req.get("accesstoken"));
		Order o = d.orders.get(req.get("buyordernum"));
		String error = null;
		String code = "0";
		if (userId == null) {
			code = "2";
			error = "로그인이 필요합니다.";
		} else if (o == null || !o.userId.equals(userId) || !o.sellType.equals(req.get("sellType"))) {
			code = "3";
			error = "주문 정보를 찾을 수 없습니다.";
		} else if (!o.paid) {
			code = "4";
			error = "결제가 완료되지 않은 주문입니다.";
		}
		if (error != null) {
			return Resp.xml("<result>" + tag("result_code", code) + tag("result_message", error) + "</result>");
		}
		String license = "<license>" + licenceFields(o) + "</license>";
		return Resp.xml("<result><result_code>0</result_code><result_message/>" + tag("drm_type", o.book.drm)
				+ tag("license", Base64.getEncoder().encodeToString(StubServer.utf8(license))) + "</result>");
	}

	/** The file of a paid order, for the member and book of its licence. */
	private static Resp bookFile(StubData d, Req req) {
		Order o = d.orders.get(req.get("PID"));
		if (o == null || !o.paid || !o.userId.equals(req.get("USER")) || !o.book.id.equals(req.get("CID"))
				|| !StubData.STORE_SPID.equals(req.get("SPID"))) {
			return Resp.text(403, "no paid order for this licence");
		}
		return Resp.bytes(o.book.sample.mimeType(), XSyncFile.wrap(o.book.drm, o.book.sample.file, StubData.STORE_HOST, licenceFields(o), o.date, null));
	}

	/** The order's values that its licence carries. */
	private static String licenceFields(Order o) {
		return tag("SPID", StubData.STORE_SPID) + tag("USER", o.userId) + tag("CID", o.book.id)
				+ tag("STARTDAY", new SimpleDateFormat("yyyyMMdd").format(o.date)) + "<ENDDAY></ENDDAY>"
				+ tag("FILETYPE", o.book.sample.fileType()) + tag("PID", o.no);
	}

	private static Resp banner(StubData d, Req req) {
		Book b = d.storeBooks.get(req.get("eancode"));
		if (b == null || !"Y".equals(b.banner)) {
			return Resp.xml("<result><ERR_CODE>1</ERR_CODE></result>");
		}
		return Resp.xml("<result><ERR_CODE>0</ERR_CODE><BANNER_INFO>" + tag("IMG_URL", STORE + "/cover/" + b.id + ".png")
				+ tag("TARGET_URL", STORE + "/mobile/search.do?query=" + enc(b.title)) + "</BANNER_INFO></result>");
	}

	private static Resp libraryVersion(StubData d) {
		return Resp.xml("<result>" + tag("VERSION", d.libraryListVersion) + tag("URL", STORE + "/api/library/list.xml") + "</result>");
	}

	private static Resp libraryList(StubData d) {
		StringBuilder b = new StringBuilder("<LIBRARIES>\n");
		for (Library l : d.libraries.values()) {
			b.append("<ENTRY>").append(tag("ID", l.id)).append(tag("TITLE", l.title)).append(tag("MOBILE_URL", l.host))
					.append(tag("IS_MAIN", l.isMain)).append(tag("PROVIDE_TYPE", l.provideType))
					.append(tag("LOGO_URL", "http://" + l.host + "/logo.png")).append(tag("TAG_NAME", l.tagName)).append("</ENTRY>\n");
		}
		return Resp.xml(b.append("</LIBRARIES>").toString());
	}

	private static Resp gcmAdd(StubData d, Req req) {
		if (req.get("gcmid").length() == 0) {
			return Resp.xml("<result><result_code>1</result_code>" + tag("result_message", "gcmid missing") + "</result>");
		}
		d.pushIds.put(req.get("libid") + "|" + req.get("id") + "|" + req.get("app_name"), req.get("gcmid"));
		return Resp.xml("<result><result_code>0</result_code></result>");
	}

	// ---- the store's mobile web pages ----

	private static Resp page(StubData d, Req req) {
		String p = req.path;
		String token = req.cookies.get(COOKIE);
		Member user = token == null ? null : d.members.get(d.tokens.get(token));
		if (p.equals("/mobile/tokenLogin.do")) {
			token = req.get("accesstoken");
			user = d.members.get(d.tokens.get(token));
			if (user == null) {
				return Resp.html("로그인", "<p>로그인 정보가 만료되었습니다.</p><p><a href=\"/mobile/userLoginPage.do\">로그인</a></p>");
			}
			Resp r = home(d, user, "", "");
			r.cookie = COOKIE + "=" + token + "; Path=/";
			return r;
		}
		if (p.equals("/mobile/logout.do")) {
			if (token != null) {
				d.tokens.remove(token);
			}
			Resp r = Resp.html("로그아웃", "<p>로그아웃 되었습니다.</p><p><a href=\"/mobile/main.do\">스토어 홈</a></p>");
			r.cookie = COOKIE + "=; Path=/; Max-Age=0";
			return r;
		}
		if (p.equals("/mobile/main.do")) return home(d, user, req.get("category"), "");
		if (p.equals("/mobile/search.do")) return home(d, user, "", req.get("query"));
		if (p.equals("/mobile/myBook.do")) return myBook(d, user);
		if (p.equals("/mobile/myShop.do")) return myShop(d, user);
		if (p.equals("/mobile/libraryBuyBook.do")) return buy(d, user, req);
		if (p.equals("/mobile/idSearch.do")) return idSearch(d, req);
		if (p.equals("/mobile/pwdSearch.do")) return pwdSearch(d, req);
		if (p.equals("/mobile/join.do")) return join(d, req);
		if (p.equals("/mobile/guide/b2c.do")) return b2cGuide(d);
		if (p.equals("/mobile/guide/b2b.do")) return b2bGuide(d);
		return null;
	}

	private static String bar(Member user) {
		String links = "<a href=\"/mobile/main.do\">홈</a> | <a href=\"/mobile/myBook.do\">구매한 책</a> | <a href=\"/mobile/myShop.do\">내 상점</a> | ";
		return "<div class=\"bar\">" + links + (user == null ? "<a href=\"/mobile/userLoginPage.do\">로그인</a>"
				: esc(user.name) + " 님 <a href=\"/mobile/userLogoutMobile.do\">로그아웃</a>") + "</div>\n";
	}

	/** Home, category page (category given) or search results (query given). */
	private static Resp home(StubData d, Member user, String category, String query) {
		StringBuilder b = new StringBuilder(bar(user));
		b.append("<form action=\"/mobile/search.do\"><input name=\"query\" value=\"").append(esc(query)).append("\"><button>검색</button></form>\n<ul class=\"categories\">\n");
		for (Category top : d.children("")) {
			b.append("<li><a href=\"/mobile/main.do?category=").append(enc(top.code)).append("\">").append(esc(top.name)).append("</a><ul>");
			for (Category sub : d.children(top.code)) {
				b.append("<li><a href=\"/mobile/main.do?category=").append(enc(sub.code)).append("\">").append(esc(sub.name)).append("</a></li>");
			}
			b.append("</ul></li>\n");
		}
		b.append("</ul>\n");
		List<Book> books = d.filter(d.storeBooks.values(), category, query);
		String heading = query.length() > 0 ? "'" + query + "' 검색 결과" : category.length() > 0 && d.categories.get(category) != null
				? d.categories.get(category).name : "전체 도서";
		b.append("<h2>").append(esc(heading)).append(" (").append(books.size()).append(")</h2>\n<ul class=\"books\">\n");
		for (Book book : books) {
			b.append("<li><img src=\"/cover/").append(book.id).append(".png\" width=\"60\"> ").append(esc(book.title)).append(" / ")
					.append(esc(book.author)).append(" / ").append(esc(book.publisher)).append(" / ").append(book.sample.fileType())
					.append(" / ").append(esc(book.price)).append("원 <a href=\"/mobile/libraryBuyBook.do?bookId=").append(enc(book.id))
					.append("\">구매</a></li>\n");
		}
		b.append("</ul>\n");
		return Resp.html("스토어", b.toString());
	}

	private static Resp loginFirst(Member user) {
		return Resp.html("로그인", bar(user) + "<p>로그인이 필요합니다.</p><p><a href=\"/mobile/userLoginPage.do\">로그인</a></p>");
	}

	private static Resp myBook(StubData d, Member user) {
		if (user == null) {
			return loginFirst(null);
		}
		StringBuilder b = new StringBuilder(bar(user)).append("<h2>구매한 책</h2>\n<ul class=\"orders\">\n");
		for (Order o : d.orders.values()) {
			if (o.userId.equals(user.id)) {
				b.append("<li>주문번호 ").append(esc(o.no)).append(" ").append(esc(o.book.title)).append(" ")
						.append(o.paid ? "결제 완료" : "결제 대기").append(" <a href=\"bookstore://download.bookstore.example?sellType=")
						.append(enc(o.sellType)).append("&amp;buyordernum=").append(enc(o.no)).append("\">다운로드</a></li>\n");
			}
		}
		return Resp.html("구매한 책", b.append("</ul>").toString());
	}

	private static Resp myShop(StubData d, Member user) {
		if (user == null) {
			return loginFirst(null);
		}
		int all = 0;
		int paid = 0;
		for (Order o : d.orders.values()) {
			if (o.userId.equals(user.id)) {
				all++;
				paid += o.paid ? 1 : 0;
			}
		}
		return Resp.html("내 상점", bar(user) + "<h2>내 상점</h2><p>아이디: " + esc(user.id) + "</p><p>이름: " + esc(user.name)
				+ "</p><p>이메일: " + esc(user.email) + "</p><p>주문 " + all + "건, 결제 완료 " + paid + "건</p>");
	}

	/** Orders a book: the order stays unpaid (billing is not rebuilt). */
	private static Resp buy(StubData d, Member user, Req req) {
		if (user == null) {
			return loginFirst(null);
		}
		Book book = d.storeBooks.get(req.get("bookId"));
		if (book == null) {
			return Resp.html("주문", bar(user) + "<p>도서를 찾을 수 없습니다.</p>");
		}
		Order o = d.addOrder(null, user.id, book, "S");
		return Resp.html("주문", bar(user) + "<p>주문번호 " + esc(o.no) + " (" + esc(book.title) + ", " + esc(book.price)
				+ "원) 주문이 접수되었습니다. 결제 대기 중입니다.</p><p><a href=\"/mobile/myBook.do\">구매한 책</a></p>");
	}

	private static Resp idSearch(StubData d, Req req) {
		String email = req.get("email");
		StringBuilder b = new StringBuilder("<form action=\"/mobile/idSearch.do\">이메일 <input name=\"email\" value=\"" + esc(email)
				+ "\"><button>아이디 찾기</button></form>\n");
		if (email.length() > 0) {
			String found = null;
			for (Member m : d.members.values()) {
				if (m.email.equalsIgnoreCase(email)) {
					found = m.id;
				}
			}
			b.append(found == null ? "<p>일치하는 회원 정보가 없습니다.</p>" : "<p>회원님의 아이디는 " + esc(found) + " 입니다.</p>");
		}
		return Resp.html("아이디 찾기", b.toString());
	}

	private static Resp pwdSearch(StubData d, Req req) {
		String id = req.get("id");
		String email = req.get("email");
		StringBuilder b = new StringBuilder("<form action=\"/mobile/pwdSearch.do\">아이디 <input name=\"id\" value=\"" + esc(id)
				+ "\"> 이메일 <input name=\"email\" value=\"" + esc(email) + "\"><button>비밀번호 찾기</button></form>\n");
		if (id.length() > 0) {
			Member m = d.members.get(id);
			b.append(m != null && m.email.equalsIgnoreCase(email) ? "<p>" + esc(m.email) + " 으로 비밀번호 재설정 안내를 보냈습니다.</p>"
					: "<p>일치하는 회원 정보가 없습니다.</p>");
		}
		return Resp.html("비밀번호 찾기", b.toString());
	}

	/** Joins a member (kept in memory). */
	private static Resp join(StubData d, Req req) {
		String id = req.get("id");
		String form = "<form action=\"/mobile/join.do\">아이디 <input name=\"id\"> 비밀번호 <input type=\"password\" name=\"pwd\"> 이름 <input name=\"name\">"
				+ " 이메일 <input name=\"email\"><button>가입</button></form>\n";
		if (id.length() == 0) {
			return Resp.html("회원가입", form);
		}
		if (d.members.containsKey(id)) {
			return Resp.html("회원가입", "<p>이미 사용 중인 아이디입니다.</p>" + form);
		}
		if (req.get("pwd").length() < 4) {
			return Resp.html("회원가입", "<p>비밀번호는 4자 이상이어야 합니다.</p>" + form);
		}
		Member m = new Member();
		m.id = id;
		m.password = req.get("pwd");
		m.name = req.get("name");
		m.email = req.get("email");
		d.members.put(id, m);
		return Resp.html("회원가입", "<p>" + esc(id) + " 님, 가입이 완료되었습니다.</p><p><a href=\"/mobile/userLoginPage.do\">로그인</a></p>");
	}

	private static Resp b2cGuide(StubData d) {
		return Resp.html("스토어 이용안내", "<h2>스토어 이용안내</h2><p>스토어에서 " + d.storeBooks.size()
				+ "권의 전자책을 구매할 수 있습니다. 결제가 완료된 책은 구매한 책에서 내려받습니다.</p>");
	}

	private static Resp b2bGuide(StubData d) {
		StringBuilder b = new StringBuilder("<h2>도서관 이용안내</h2><ul>\n");
		for (Library l : d.libraries.values()) {
			b.append("<li>").append(esc(l.title)).append(": 대출 기간 ").append(l.loanDays).append("일, 최대 ").append(l.loanLimit)
					.append("권</li>\n");
		}
		return Resp.html("도서관 이용안내", b.append("</ul>").toString());
	}

	/** Web pages of the second program's shell (the .asp pages; credentials come as libid, id, pwd). */
	static class AspPages {

		static Resp answer(StubData d, Req req) {
			String p = req.path;
			Library lib = d.libraries.get(req.get("libid"));
			Member m = lib == null ? null : lib.members.get(req.get("id"));
			if (m != null && !m.password.equals(req.get("pwd"))) {
				m = null;
			}
			if (p.equals("/e_univ_login/univ_choise.asp")) return choose(d);
			if (p.equals("/e_univ_login/login.asp")) return login(lib, m, req);
			if (!p.equals("/e_main/main.asp") && !p.equals("/e_category/m_category_list.asp")
					&& !p.equals("/e_search/m_search_list.asp") && !p.equals("/e_main/mybooks.asp")) {
				return null;
			}
			if (m == null) {
				return Resp.html("로그인", "<p>로그인이 필요합니다.</p><p><a href=\"/e_univ_login/univ_choise.asp\">소속 선택</a></p>");
			}
			String auth = "libid=" + enc(lib.id) + "&amp;id=" + enc(m.id) + "&amp;pwd=" + enc(m.password);
			String menu = "<div class=\"bar\">" + esc(lib.title) + " " + esc(m.name) + " 님 | <a href=\"/e_main/main.asp?" + auth
					+ "\">홈</a> | <a href=\"/e_category/m_category_list.asp?" + auth + "\">분류</a> | <a href=\"/e_search/m_search_list.asp?"
					+ auth + "\">검색</a> | <a href=\"/e_main/mybooks.asp?" + auth + "\">내 도서</a></div>\n";
			if (p.equals("/e_main/mybooks.asp")) return myBooks(d, lib, m, menu);
			String category = p.equals("/e_category/m_category_list.asp") ? req.get("category") : "";
			String query = p.equals("/e_search/m_search_list.asp") ? req.get("query") : "";
			StringBuilder b = new StringBuilder(menu);
			if (p.equals("/e_search/m_search_list.asp")) {
				b.append("<form action=\"/e_search/m_search_list.asp\"><input type=\"hidden\" name=\"libid\" value=\"").append(esc(lib.id))
						.append("\"><input type=\"hidden\" name=\"id\" value=\"").append(esc(m.id)).append("\"><input type=\"hidden\" name=\"pwd\" value=\"")
						.append(esc(m.password)).append("\"><input name=\"query\" value=\"").append(esc(query)).append("\"><button>검색</button></form>\n");
			}
			if (p.equals("/e_category/m_category_list.asp")) {
				b.append("<ul class=\"categories\">");
				for (Category c : d.categories.values()) {
					b.append("<li><a href=\"/e_category/m_category_list.asp?").append(auth).append("&amp;category=").append(enc(c.code))
							.append("\">").append(esc(c.name)).append("</a></li>");
				}
				b.append("</ul>\n");
			}
			b.append("<ul class=\"books\">\n");
			for (Book book : d.filter(lib.books.values(), category, query)) {
				b.append("<li>").append(esc(book.title)).append(" / ").append(esc(book.author)).append(" / 대출 가능 ")
						.append(d.available(book)).append("권</li>\n");
			}
			return Resp.html(lib.title, b.append("</ul>").toString());
		}

		private static Resp choose(StubData d) {
			StringBuilder b = new StringBuilder("<h2>소속 선택</h2>\n");
			for (Library l : d.libraries.values()) {
				b.append("<form action=\"/e_univ_login/login.asp\"><input type=\"hidden\" name=\"libid\" value=\"").append(esc(l.id))
						.append("\">").append(esc(l.title)).append(" 아이디 <input name=\"id\"> 비밀번호 <input type=\"password\" name=\"pwd\">")
						.append("<button>로그인</button></form>\n");
			}
			return Resp.html("소속 선택", b.toString());
		}

		private static Resp login(Library lib, Member m, Req req) {
			if (m == null) {
				return Resp.html("로그인", "<p>아이디 또는 비밀번호가 올바르지 않습니다.</p><p><a href=\"/e_univ_login/univ_choise.asp\">다시 시도</a></p>");
			}
			String link = "dabook://login_ok?id=" + enc(m.id) + "&pwd=" + enc(m.password) + "&libid=" + enc(lib.id);
			return Resp.html("로그인", "<p>" + esc(m.name) + " 님, 로그인 되었습니다.</p><p><a id=\"login_ok\" href=\"" + esc(link)
					+ "\">계속</a></p><script>location.href='" + link + "';</script>");
		}

		/** The member's loans, each with its dabook://ebookdown link; the file's path ends in its name, which gives its type. */
		private static Resp myBooks(StubData d, Library lib, Member m, String menu) {
			d.expireLoans();
			StringBuilder b = new StringBuilder(menu).append("<h2>내 도서</h2>\n<ul class=\"loans\">\n");
			for (Loan l : d.loansOf(lib, m.id)) {
				String file = "http://" + lib.host + "/api/download.do/" + l.book.id + "." + l.book.sample.fileType().toLowerCase() + "?SPID=" + enc(lib.id) + "&CID=" + enc(l.book.id) + "&SPPID=" + enc(l.id);
				String link = "dabook://ebookdown?SPID=" + enc(lib.id) + "&SPCID=" + enc(l.book.id) + "&SPLID=" + enc(l.id)
						+ "&PLuserID=" + enc(m.id) + "&Content_path=" + enc(enc(file)) + "&drm=" + enc(l.book.drm)
						+ "&end_date=" + new SimpleDateFormat("yyyyMMdd").format(l.end);
				b.append("<li>").append(esc(l.book.title)).append(" (~").append(new SimpleDateFormat("yyyy-MM-dd").format(l.end))
						.append(") <a href=\"").append(esc(link)).append("\">내려받기</a></li>\n");
			}
			return Resp.html("내 도서", b.append("</ul>").toString());
		}
	}
}
