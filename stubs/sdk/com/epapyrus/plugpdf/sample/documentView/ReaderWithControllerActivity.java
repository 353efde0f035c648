package com.epapyrus.plugpdf.sample.documentView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stand-in for the PDF reader activity of the commercial PDF SDK, which is not available. It draws
 * no pages: it opens the file named by the extras FILE_PATH (a directory) and FILE_NAME, counts its
 * pages and shows the file name with the page of CM_POSITION (0 = the first page).
 */
public class ReaderWithControllerActivity extends Activity {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

	TextView textView;
	int pageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String filePath = getIntent().getStringExtra("FILE_PATH");
		String fileName = getIntent().getStringExtra("FILE_NAME");
		double position = getIntent().getDoubleExtra("CM_POSITION", 0);

		textView = new TextView(this);
		setContentView(textView);

		File file = locate(filePath, fileName);
		try {
			pageCount = countPages(file);
			textView.setText(fileName + "\n" + ((int) position + 1) + "/" + pageCount);
		} catch (Exception e) {
			textView.setText(fileName + "\n" + e.getMessage());
		}
	}

	/** The file, or one of that name in other letter case in the same directory. */
	private static File locate(String dir, String name) {
		File file = new File(dir, name);
		File[] list = new File(dir).listFiles();
		if (!file.exists() && list != null) {
			for (File f : list) {
				if (f.getName().equalsIgnoreCase(name)) {
					return f;
				}
			}
		}
		return file;
	}

	/** Number of page objects in the PDF. */
	static int countPages(File file) throws Exception {
		InputStream in = new FileInputStream(file);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		Matcher m = PAGE.matcher(new String(out.toByteArray(), "ISO-8859-1"));
		int count = 0;
		while (m.find()) {
			count++;
		}
		return count;
	}
}
