package ua.bridera.clientandroie.adapters;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import ua.bridera.clientandroie.App;
import ua.bridera.clientandroie.Host;

/**
 * Puts a fresh copy of the app's asset EP.sqlite where App.getDb() opens it, as the app's first
 * start does. The host's part: the app's data folder is made here.
 */
final class TestDb {

	static void install(App app) throws IOException {
		Host.DATA.mkdirs();
		app.dbClose();
		try (InputStream in = app.getAssets().open("EP.sqlite")) {
			Files.copy(in, new File(Host.DATA, "EP.sqlite").toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private TestDb() {
	}
}
