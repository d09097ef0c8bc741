/*
 * Checks that the constructor throws for an empty address, and for a download address fetched
 * through an HTTP proxy at the port that ReplacementSites.start(0) returns.
 */
package com.valnorix.download;

import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Test;

import tangshisite.ReplacementSites;

public class FileDownloaderTest {
	@Test
	public void emptyUrlOrMissingFileThrows() {
		File dir = new File("target/downloads");
		// An empty address fails at new URL before any connection; the constructor does not use
		// the null Context.
		assertThrows(Exception.class, () -> new FileDownloader(null, "", dir, 3));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(ReplacementSites.start(0)));
		try {
			assertThrows(Exception.class, () -> new FileDownloader(null,
					"http://listen1.cxt8.com/go_download.aspx?ciid=2632&cdid=1&m=1", dir, 3));
		} finally {
			ReplacementSites.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
