/*
 * Stand-in server state: what the store and library servers keep (members, catalogue, categories, orders,
 * libraries with their members and books, loans, reservations, sessions), read from the data folder at
 * start and changed in memory by the requests. The sample books are made here from data/samples.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class StubData {

	static final String STORE_HOST = "store.bridalor.example";
	static final String STORE_SPID = "BRIDALOR";

	static class Member {
		String id, password, name, email;
	}

	static class Category {
		String code, parent, name;
	}

	static class Book {
		String id, category, title, author, publisher, price, drm, banner;
		SampleBooks.Sample sample;
		int copies;
		Library library;
	}

	static class Order {
		String no, userId, sellType;
		Book book;
		boolean paid;
		Date date = new Date();
	}

	static class Library {
		String id, host, title, isMain, provideType, tagName;
		int loanDays, loanLimit, reserveLimit;
		Map<String, Member> members = new LinkedHashMap<String, Member>();
		Map<String, Book> books = new LinkedHashMap<String, Book>();
	}

	static class Loan {
		String id, userId;
		Library library;
		Book book;
		Date start, end;
	}

	static class Reservation {
		String id, userId;
		Library library;
		Book book;
		Date date;
	}

	final File dir;
	final Map<String, String> appVersions = new LinkedHashMap<String, String>();
	final Map<String, Member> members = new LinkedHashMap<String, Member>();
	final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	final Map<String, Book> storeBooks = new LinkedHashMap<String, Book>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final Map<String, Library> libraries = new LinkedHashMap<String, Library>();
	final Map<String, SampleBooks.Sample> samples = new LinkedHashMap<String, SampleBooks.Sample>();
	final List<Loan> loans = new ArrayList<Loan>();
	final List<Reservation> reservations = new ArrayList<Reservation>();
	/** store access token -> member id */
	final Map<String, String> tokens = new LinkedHashMap<String, String>();
	/** library id + "|" + UDID -> library member id */
	final Map<String, String> sessions = new LinkedHashMap<String, String>();
	/** push registrations: "libid|id|app_name" -> GCM id */
	final Map<String, String> pushIds = new LinkedHashMap<String, String>();
	final String libraryListVersion;
	private int nextOrder = 1000;
	private int nextLoan = 5000;
	private int nextReservation = 7000;

	StubData(File dir) throws IOException {
		this.dir = dir;
		File[] sampleFiles = new File(dir, "samples").listFiles();
		for (File f : sampleFiles) {
			if (f.getName().endsWith(".txt")) {
				SampleBooks.Sample s = SampleBooks.make(f);
				samples.put(f.getName().substring(0, f.getName().length() - 4), s);
			}
		}
		for (String[] r : rows("apps.txt", 2)) {
			appVersions.put(r[0], r[1]);
		}
		for (String[] r : rows("users.txt", 4)) {
			Member m = member(r[0], r[1], r[2]);
			m.email = r[3];
			members.put(m.id, m);
		}
		for (String[] r : rows("categories.txt", 3)) {
			Category c = new Category();
			c.code = r[0];
			c.parent = r[1];
			c.name = r[2];
			categories.put(c.code, c);
		}
		for (String[] r : rows("store-books.txt", 9)) {
			Book b = book(r[0], r[1], r[2], r[3], r[4], r[6], r[7]);
			b.price = r[5];
			b.banner = r[8];
			storeBooks.put(b.id, b);
		}
		for (String[] r : rows("orders.txt", 4)) {
			addOrder(r[0], r[1], storeBooks.get(r[2]), r[3]);
		}
		for (String[] r : rows("libraries.txt", 9)) {
			Library l = new Library();
			l.id = r[0];
			l.host = r[1].toLowerCase();
			l.title = r[2];
			l.isMain = r[3];
			l.provideType = r[4];
			l.tagName = r[5];
			l.loanDays = Integer.parseInt(r[6]);
			l.loanLimit = Integer.parseInt(r[7]);
			l.reserveLimit = Integer.parseInt(r[8]);
			libraries.put(l.id, l);
		}
		for (String[] r : rows("library-users.txt", 4)) {
			libraries.get(r[0]).members.put(r[1], member(r[1], r[2], r[3]));
		}
		for (String[] r : rows("library-books.txt", 9)) {
			Library l = libraries.get(r[0]);
			Book b = book(r[1], r[2], r[3], r[4], r[5], r[7], r[8]);
			b.copies = Integer.parseInt(r[6]);
			b.library = l;
			l.books.put(b.id, b);
		}
		libraryListVersion = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new File(dir, "libraries.txt").lastModified()));
	}

	/** Rows of a data file: '|'-separated, '#' lines and blank lines skipped. */
	private List<String[]> rows(String name, int columns) throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(dir, name).toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
			if (line.trim().length() == 0 || line.trim().startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\\|", -1);
			if (cells.length != columns) {
				throw new IOException(name + ": expected " + columns + " columns: " + line);
			}
			for (int i = 0; i < cells.length; i++) {
				cells[i] = cells[i].trim();
			}
			result.add(cells);
		}
		return result;
	}

	private Member member(String id, String password, String name) {
		Member m = new Member();
		m.id = id;
		m.password = password;
		m.name = name;
		return m;
	}

	private Book book(String id, String category, String title, String author, String publisher, String sample, String drm) throws IOException {
		Book b = new Book();
		b.id = id;
		b.category = category;
		b.title = title;
		b.author = author;
		b.publisher = publisher;
		b.sample = samples.get(sample);
		b.drm = drm;
		if (b.sample == null || !categories.containsKey(category)) {
			throw new IOException("book " + id + ": unknown sample or category");
		}
		return b;
	}

	Order addOrder(String no, String userId, Book book, String sellType) {
		Order o = new Order();
		o.no = no == null ? String.valueOf(++nextOrder) : no;
		o.userId = userId;
		o.book = book;
		o.sellType = sellType;
		orders.put(o.no, o);
		try {
			nextOrder = Math.max(nextOrder, Integer.parseInt(o.no));
		} catch (NumberFormatException e) {
			// an order number that is not numeric does not move the sequence
		}
		return o;
	}

	String newToken(String memberId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, memberId);
		return token;
	}

	Library libraryByHost(String host) {
		for (Library l : libraries.values()) {
			if (l.host.equals(host)) {
				return l;
			}
		}
		return null;
	}

	/** Ends the loans whose end date has passed: their copies come back. */
	void expireLoans() {
		Date now = new Date();
		for (int i = loans.size() - 1; i >= 0; i--) {
			if (loans.get(i).end.before(now)) {
				loans.remove(i);
			}
		}
	}

	int available(Book b) {
		int n = b.copies;
		for (Loan l : loans) {
			if (l.book == b) {
				n--;
			}
		}
		return n;
	}

	List<Loan> loansOf(Library lib, String userId) {
		List<Loan> result = new ArrayList<Loan>();
		for (Loan l : loans) {
			if (l.library == lib && l.userId.equals(userId)) {
				result.add(l);
			}
		}
		return result;
	}

	Loan loan(Library lib, String loanId) {
		for (Loan l : loans) {
			if (l.library == lib && l.id.equals(loanId)) {
				return l;
			}
		}
		return null;
	}

	Loan loanOf(Library lib, String userId, Book b) {
		for (Loan l : loansOf(lib, userId)) {
			if (l.book == b) {
				return l;
			}
		}
		return null;
	}

	Loan addLoan(Library lib, String userId, Book b) {
		Loan l = new Loan();
		l.id = String.valueOf(++nextLoan);
		l.library = lib;
		l.userId = userId;
		l.book = b;
		l.start = new Date();
		l.end = new Date(l.start.getTime() + lib.loanDays * 24L * 3600L * 1000L);
		loans.add(l);
		return l;
	}

	List<Reservation> reservationsOf(Library lib, String userId, Book b) {
		List<Reservation> result = new ArrayList<Reservation>();
		for (Reservation r : reservations) {
			if (r.library == lib && (userId == null || r.userId.equals(userId)) && (b == null || r.book == b)) {
				result.add(r);
			}
		}
		return result;
	}

	Reservation addReservation(Library lib, String userId, Book b) {
		Reservation r = new Reservation();
		r.id = String.valueOf(++nextReservation);
		r.library = lib;
		r.userId = userId;
		r.book = b;
		r.date = new Date();
		reservations.add(r);
		return r;
	}

	/** Categories under parent ("" = top level). */
	List<Category> children(String parent) {
		List<Category> result = new ArrayList<Category>();
		for (Category c : categories.values()) {
			if (c.parent.equals(parent)) {
				result.add(c);
			}
		}
		return result;
	}

	/** Whether book's category is code or lies under it. */
	boolean inCategory(Book b, String code) {
		Category c = categories.get(b.category);
		while (c != null) {
			if (c.code.equals(code)) {
				return true;
			}
			c = c.parent.length() == 0 ? null : categories.get(c.parent);
		}
		return false;
	}

	/** Books of the list that lie in category (if given) and whose title holds query (if given). */
	List<Book> filter(Iterable<Book> books, String category, String query) {
		List<Book> result = new ArrayList<Book>();
		String q = query == null ? "" : query.toLowerCase();
		for (Book b : books) {
			if (category != null && category.length() > 0 && !inCategory(b, category)) {
				continue;
			}
			if (q.length() > 0 && !b.title.toLowerCase().contains(q)) {
				continue;
			}
			result.add(b);
		}
		return result;
	}
}
