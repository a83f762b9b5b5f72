package com.bravolix;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app as a phone would, with the back end's stand-in and a GPS fix
 * near its lots, from the launcher entry named by -Dentry (the map's, SplashActivity, unless told),
 * and prints the screen it reaches. The phone's storage (preferences, databases)
 * is kept in target/device between starts. Not one of the tests: run it with ./start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	private static final File DEVICE = new File("target/device");

	@Test
	public void start() throws IOException {
		Device.backend();
		File data = Device.app().getDataDir();
		copy(DEVICE, data);
		Device.geoFix(Device.LAT, Device.LNG);
		Activity activity = Device.launcher(System.getProperty("entry", "SplashActivity"));
		Device.idleFor(1500);
		for (Activity next; (next = Device.next()) != null;) {
			activity = next;
		}
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			Device.idleFor(100);
		}
		System.out.println("Screen: " + activity.getClass().getName());
		System.out.print(Device.texts(activity.getWindow().getDecorView()));
		copy(data, DEVICE);
	}

	/** Copies the preferences and databases of one storage to the other. */
	private static void copy(File from, File to) throws IOException {
		for (String dir : new String[] { "shared_prefs", "databases" }) {
			File[] files = new File(from, dir).listFiles();
			new File(to, dir).mkdirs();
			for (int i = 0; files != null && i < files.length; i++) {
				Files.copy(files[i].toPath(), new File(new File(to, dir), files[i].getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
