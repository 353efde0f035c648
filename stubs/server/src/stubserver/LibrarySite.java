/*
 * Stand-in for a public library's server (one per host in data/libraries.txt): member login by device
 * (UDID), category and book-list feeds with paging, search, detail, the web category page, the member's
 * loans and reservations, book check, download parameters and files, and renting, reserving, cancelling
 * and returning, answered as HTML or XML as the library's TAG_NAME says.
 */
package stubserver;

import stubserver.StubData.Book;
import stubserver.StubData.Category;
import stubserver.StubData.Library;
import stubserver.StubData.Loan;
import stubserver.StubData.Member;
import stubserver.StubData.Reservation;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static stubserver.StubServer.enc;
import static stubserver.StubServer.esc;
import static stubserver.StubServer.tag;

class LibrarySite {

	static final int PAGE_SIZE = 3;
	static final String FEED = "<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n";

	static Resp answer(StubData d, Library lib, Req req) {
		d.expireLoans();
		String p = req.path;
		String user = d.sessions.get(lib.id + "|" + req.get("UDID"));
		if (p.equals("/logo.png")) return Resp.bytes("image/png", SampleBooks.cover(lib.id));
		if (p.startsWith("/cover/") && p.endsWith(".png")) return Resp.bytes("image/png", SampleBooks.cover(p.substring(7, p.length() - 4)));
		if (p.equals("/api/login.xml")) return login(d, lib, req);
		if (p.equals("/api/category.xml")) return categories(d, lib, req.get("parent"));
		if (p.equals("/web/category.html")) return webCategory(d, lib);
		if (p.equals("/api/books.xml")) return books(d, lib, user, req);
		if (p.equals("/api/detail.xml")) return detail(d, lib, user, lib.books.get(req.get("id")));
		if (p.equals("/api/loans.xml")) return loans(d, lib, user, req.get("lib_seq"));
		if (p.equals("/api/reservations.xml")) return reservations(d, lib, user);
		if (p.equals("/api/bookCheck.xml")) return bookCheck(d, lib, user, req.get("lib_cd"));
		if (p.equals("/api/downloadParam.xml")) return downloadParam(d, lib, user, req.get("lib_cd"));
		if (p.equals("/api/download.do") || p.startsWith("/api/download.do/")) return download(d, lib, req);
		if (p.equals("/lending.html")) return done(true, lend(d, lib, user, lib.books.get(req.get("id"))));
		if (p.equals("/api/lending.xml")) return done(false, lend(d, lib, user, lib.books.get(req.get("id"))));
		if (p.equals("/reserve.do")) return done(lib.tagName.equalsIgnoreCase("html"), reserve(d, lib, user, lib.books.get(req.get("id"))));
		if (p.equals("/reserveCancel.do")) return done(lib.tagName.equalsIgnoreCase("html"), cancel(d, lib, user, lib.books.get(req.get("id"))));
		if (p.equals("/api/return.xml")) return giveBack(d, lib, user, req.get("lib_cd"));
		return null;
	}

	private static String base(Library lib) {
		return "http://" + lib.host;
	}

	private static Resp flag(boolean ok, String message) {
		return Resp.xml("<result>" + tag("FLAG", ok ? "True" : "False") + tag("ERROR_MESSAGE", message) + "</result>");
	}

	private static Resp login(StubData d, Library lib, Req req) {
		Member m = lib.members.get(req.get("id"));
		if (m == null || !m.password.equals(req.get("pw"))) {
			return flag(false, "아이디 또는 비밀번호가 올바르지 않습니다.");
		}
		d.sessions.put(lib.id + "|" + req.get("UDID"), m.id);
		return flag(true, "");
	}

	/** Categories under parent that hold books here: top ones link to their sub-feed, sub ones to the book list. */
	private static Resp categories(StubData d, Library lib, String parent) {
		StringBuilder b = new StringBuilder(FEED).append(tag("title", lib.title)).append("\n");
		for (Category c : d.children(parent)) {
			int count = d.filter(lib.books.values(), c.code, "").size();
			if (count == 0) {
				continue;
			}
			String next = parent.length() == 0 ? base(lib) + "/api/category.xml?parent=" + enc(c.code)
					: base(lib) + "/api/books.xml?category=" + enc(c.code);
			b.append("<entry>").append(tag("title", c.name + "(" + count + ")")).append(tag("id", c.code))
					.append("<link rel=\"self\" href=\"").append(esc(base(lib) + "/api/category.xml?parent=" + enc(parent))).append("\"/>")
					.append("<link rel=\"subsection\" href=\"").append(esc(next)).append("\"/></entry>\n");
		}
		return Resp.xml(b.append("</feed>").toString());
	}

	private static Resp webCategory(StubData d, Library lib) {
		StringBuilder b = new StringBuilder("<h2>").append(esc(lib.title)).append("</h2>\n<p><a href=\"toapp:\">분류별 보기</a></p>\n");
		for (Category c : d.categories.values()) {
			if (c.parent.length() == 0) {
				continue;
			}
			List<Book> books = d.filter(lib.books.values(), c.code, "");
			if (books.isEmpty()) {
				continue;
			}
			b.append("<h3>").append(esc(c.name)).append("</h3>\n<ul>\n");
			for (Book book : books) {
				b.append("<li><a href=\"todetailpage:").append(esc(book.id)).append("\">").append(esc(book.title)).append("</a> ")
						.append(esc(book.author));
				if (d.available(book) > 0) {
					b.append(" <a href=\"tolending:").append(esc(book.id)).append("\">대여</a>");
				}
				b.append("</li>\n");
			}
			b.append("</ul>\n");
		}
		return Resp.html(lib.title, b.toString());
	}

	/** The lending link: href and the member's lending and reservation state as attributes. */
	private static String lendingLink(StubData d, Library lib, String user, Book b, String href) {
		int available = d.available(b);
		int reserved = d.reservationsOf(lib, null, b).size();
		boolean mine = user != null && !d.reservationsOf(lib, user, b).isEmpty();
		return "<link rel=\"http://opds-spec.org/acquisition/borrow\" href=\"" + esc(href) + "\" lending_yn=\"" + (available > 0 ? "Y" : "N")
				+ "\" lending_cnt=\"" + available + "\" reserve_yn=\"" + (mine ? "Y" : "N") + "\" reserve_cnt=\"" + reserved
				+ "\" reserve_usecnt=\"" + (available > 0 ? 0 : Math.max(0, lib.reserveLimit - reserved)) + "\">"
				+ tag("dc:format", b.sample.mimeType()) + "</link>";
	}

	private static String cover(Library lib, Book b) {
		return base(lib) + "/cover/" + b.id + ".png";
	}

	/** Book list by category or by title search, PAGE_SIZE a page; a first "more" entry links the next page. */
	private static Resp books(StubData d, Library lib, String user, Req req) {
		List<Book> books = d.filter(lib.books.values(), req.get("category"), req.get("query"));
		int page = req.get("page").length() == 0 ? 1 : Integer.parseInt(req.get("page"));
		StringBuilder b = new StringBuilder(FEED).append(tag("title", lib.title)).append("\n");
		if (page * PAGE_SIZE < books.size()) {
			String more = base(lib) + "/api/books.xml?category=" + enc(req.get("category")) + "&query=" + enc(req.get("query")) + "&page=" + (page + 1);
			b.append("<entry><title>more</title><link type=\"button\" href=\"").append(esc(more)).append("\"/><link rel=\"count\" count=\"")
					.append(books.size()).append("\"/></entry>\n");
		}
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(books.size(), page * PAGE_SIZE); i++) {
			Book book = books.get(i);
			b.append("<entry>").append(tag("title", book.title)).append(tag("id", book.id)).append(tag("dc:publisher", book.publisher))
					.append("<author>").append(tag("name", book.author)).append("</author>")
					.append(tag("summary", book.sample.sections.size() + " chapters, " + book.sample.fileType()))
					.append(tag("description", "대출 기간 " + lib.loanDays + "일"))
					.append("<link rel=\"http://opds-spec.org/image\" href=\"").append(esc(cover(lib, book))).append("\"/>")
					.append("<link rel=\"http://opds-spec.org/image/thumbnail\" href=\"").append(esc(cover(lib, book))).append("\"/>")
					.append(lendingLink(d, lib, user, book, base(lib) + "/lending.html?id=" + enc(book.id)))
					.append("<link rel=\"alternate\" href=\"").append(esc(base(lib) + "/api/detail.xml?id=" + enc(book.id))).append("\"/>")
					.append("</entry>\n");
		}
		return Resp.xml(b.append("</feed>").toString());
	}

	private static Resp detail(StubData d, Library lib, String user, Book book) {
		if (book == null) {
			return Resp.xml(FEED + "</feed>");
		}
		StringBuilder content = new StringBuilder();
		for (SampleBooks.Section s : book.sample.sections) {
			content.append(s.title).append(". ");
		}
		return Resp.xml(FEED + "<entry>" + tag("title", book.title) + tag("id", book.id) + tag("dc:publisher", book.publisher)
				+ tag("content", content.toString().trim()) + tag("description", "대출 기간 " + lib.loanDays + "일")
				+ "<author>" + tag("name", book.author) + tag("author", book.author) + "</author>"
				+ lendingLink(d, lib, user, book, base(lib) + "/lending.html?id=" + enc(book.id) + "#UDID")
				+ "<link rel=\"http://opds-spec.org/image\" href=\"" + esc(cover(lib, book)) + "\"/></entry>\n</feed>");
	}

	private static String entry(String id, Library lib, Book b, Date date) {
		return "<entry>" + tag("id", id) + tag("eancode", b.id) + tag("title", b.title) + "<author>" + tag("name", b.author) + "</author>"
				+ tag("dc:publisher", b.publisher) + tag("exp_dt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date))
				+ "<link rel=\"http://opds-spec.org/image\" href=\"" + esc(cover(lib, b)) + "\"/>"
				+ "<link rel=\"http://opds-spec.org/image/thumbnail\" type=\"" + b.sample.mimeType() + "\" href=\"" + esc(cover(lib, b)) + "\"/>"
				+ "</entry>\n";
	}

	/** The member's loans (one loan if lib_seq is given); an unknown device gets an empty feed. */
	private static Resp loans(StubData d, Library lib, String user, String libSeq) {
		StringBuilder b = new StringBuilder(FEED);
		if (user != null) {
			for (Loan l : d.loansOf(lib, user)) {
				if (libSeq.length() == 0 || libSeq.equals(l.id)) {
					b.append(entry(l.id, lib, l.book, l.end));
				}
			}
		}
		return Resp.xml(b.append("</feed>").toString());
	}

	private static Resp reservations(StubData d, Library lib, String user) {
		StringBuilder b = new StringBuilder(FEED);
		if (user != null) {
			for (Reservation r : d.reservationsOf(lib, user, null)) {
				b.append(entry(r.id, lib, r.book, r.date));
			}
		}
		return Resp.xml(b.append("</feed>").toString());
	}

	/** Whether the member's loan is still running. */
	private static Resp bookCheck(StubData d, Library lib, String user, String loanId) {
		Loan l = d.loan(lib, loanId);
		if (l == null || user == null || !l.userId.equals(user)) {
			return flag(false, "대출 기간이 끝났거나 대출 정보가 없습니다.");
		}
		return flag(true, "");
	}

	private static Resp downloadParam(StubData d, Library lib, String user, String loanId) {
		Loan l = d.loan(lib, loanId);
		if (user == null) {
			return Resp.xml("<result><N4_ERROR_CODE>1</N4_ERROR_CODE>" + tag("ERROR_MESSAGE", "로그인이 필요합니다.") + "</result>");
		}
		if (l == null || !l.userId.equals(user)) {
			return Resp.xml("<result><N4_ERROR_CODE>2</N4_ERROR_CODE>" + tag("ERROR_MESSAGE", "대출 정보가 없습니다.") + "</result>");
		}
		return Resp.xml("<result><N4_ERROR_CODE>0</N4_ERROR_CODE><ERROR_MESSAGE/>" + licenceFields(lib, l) + "</result>");
	}

	/** The loan's values that its licence carries. */
	private static String licenceFields(Library lib, Loan l) {
		return tag("SPID", lib.id) + tag("CID", l.book.id) + tag("SPPID", l.id) + tag("DRM", l.book.drm)
				+ tag("ENDDAY", new SimpleDateFormat("yyyyMMdd").format(l.end)) + tag("FILETYPE", l.book.sample.fileType());
	}

	/** The file of a running loan; for MOADRM first its descriptor (.mebl), whose DOWN_URL gives the file. */
	private static Resp download(StubData d, Library lib, Req req) {
		Loan l = d.loan(lib, req.get("SPPID"));
		if (l == null || !l.book.id.equals(req.get("CID")) || !lib.id.equals(req.get("SPID"))) {
			return Resp.text(403, "no running loan");
		}
		if (l.book.drm.equals("MOADRM") && !req.get("part").equals("content")) {
			String file = base(lib) + "/api/download.do?SPID=" + enc(lib.id) + "&CID=" + enc(l.book.id) + "&SPPID=" + enc(l.id) + "&part=content";
			return Resp.xml("<MOADRM>" + tag("UUID", lib.id + "-" + l.id) + tag("F_TYPE", l.book.sample.fileType()) + tag("DOWN_URL", file)
					+ tag("DRM_ORD", l.id) + tag("S_ORD", l.book.id) + "</MOADRM>");
		}
		return Resp.bytes(l.book.sample.mimeType(), XSyncFile.wrap(l.book.drm, l.book.sample.file, lib.host, tag("USER", l.userId) + licenceFields(lib, l), l.start, l.end));
	}

	/** Renting: takes a copy and adds a loan that ends after the library's loan days. Returns an error or null. */
	private static String lend(StubData d, Library lib, String user, Book b) {
		if (user == null) return "로그인이 필요합니다.";
		if (b == null) return "도서 정보가 없습니다.";
		if (d.loanOf(lib, user, b) != null) return "이미 대출 중인 도서입니다.";
		if (d.available(b) <= 0) return "대출 가능한 도서가 없습니다.";
		if (d.loansOf(lib, user).size() >= lib.loanLimit) return "대출 한도 " + lib.loanLimit + "권을 넘었습니다.";
		d.addLoan(lib, user, b);
		d.reservations.removeAll(d.reservationsOf(lib, user, b));
		return null;
	}

	private static String reserve(StubData d, Library lib, String user, Book b) {
		if (user == null) return "로그인이 필요합니다.";
		if (b == null) return "도서 정보가 없습니다.";
		if (d.loanOf(lib, user, b) != null) return "이미 대출 중인 도서입니다.";
		if (!d.reservationsOf(lib, user, b).isEmpty()) return "이미 예약한 도서입니다.";
		if (d.available(b) > 0) return "대출 가능한 도서는 예약할 수 없습니다.";
		if (d.reservationsOf(lib, null, b).size() >= lib.reserveLimit) return "예약 인원이 찼습니다.";
		d.addReservation(lib, user, b);
		return null;
	}

	private static String cancel(StubData d, Library lib, String user, Book b) {
		if (user == null) return "로그인이 필요합니다.";
		List<Reservation> mine = b == null ? null : d.reservationsOf(lib, user, b);
		if (mine == null || mine.isEmpty()) return "예약 정보가 없습니다.";
		d.reservations.removeAll(mine);
		return null;
	}

	/** Answers an action in the HTML style (an alert script on failure) or the XML style (FLAG). */
	private static Resp done(boolean html, String error) {
		if (!html) {
			return flag(error == null, error);
		}
		if (error != null) {
			// the alert script stands in the head, where the detail page looks for it
			return Resp.bytes("text/html; charset=UTF-8", StubServer.utf8("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><script>alert('"
					+ error.replace("'", "") + "');history.back();</script></head>\n<body></body></html>\n"));
		}
		return Resp.html("", "<p>처리되었습니다.</p>");
	}

	/** Returning: ends the member's loan, its copy comes back. */
	private static Resp giveBack(StubData d, Library lib, String user, String loanId) {
		Loan l = d.loan(lib, loanId);
		if (l == null || user == null || !l.userId.equals(user)) {
			return flag(false, "대출 정보가 없습니다.");
		}
		d.loans.remove(l);
		return flag(true, "");
	}
}
