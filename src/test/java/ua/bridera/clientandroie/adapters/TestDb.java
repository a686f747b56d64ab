package ua.bridera.clientandroie.adapters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ua.bridera.clientandroie.App;

/**
 * Puts a fresh copy of the app's asset EP.sqlite where App.getDb() opens it, as the app's first
 * start does. The host's part: the app's data folder is made here.
 */
final class TestDb {

	static void install(App app) throws IOException {
		File dir = new File("/data/data/ua.bridera.clientandroie/");
		dir.mkdirs();
		app.dbClose();
		InputStream in = app.getAssets().open("EP.sqlite");
		OutputStream out = new FileOutputStream(new File(dir, "EP.sqlite"));
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.close();
		in.close();
	}

	private TestDb() {
	}
}
