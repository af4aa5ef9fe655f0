/*
 * Tests HsqlDriver, which takes "jdbc:hsqldb:create:{...}" URLs listing db, script, properties and
 * dest keys. It copies the script and properties files into the dest folder and connects to the
 * file database there. parseUrl rewrites such a URL into a plain file URL and returns other URLs
 * unchanged. In dest, %key% is looked up in the connection properties first and then in the system
 * properties.
 */
package com.valrelor.tapestry.mindhawk.hsql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class HsqlDriverTest {

	private static final String FILES = "script:db/example.script;properties:db/example.properties;";

	private String dir;

	@Before
	public void setUp() throws Exception {
		// Loads HsqlDriver so its class initialisation runs before DriverManager is asked for a
		// create URL.
		Class.forName(HsqlDriver.class.getName());
		// Each test gets a fresh temporary folder, so no earlier copy exists at dest.
		dir = Files.createTempDirectory("hsql-driver").toString();
	}

	private int count(String url) throws Exception {
		Connection connection = DriverManager.getConnection(url, "sa", "");
		try {
			ResultSet rows = connection.createStatement().executeQuery("SELECT COUNT(*) FROM ITEM");
			rows.next();
			return rows.getInt(1);
		} finally {
			connection.close();
		}
	}

	@Test
	public void createUrlCopiesTheDatabaseOnceAndKeepsItsData() throws Exception {
		// A literal dest names the folder itself, so the files become dir/shop.*. When dest is
		// only a %key%, a folder named after db is added, as the lookup test shows.
		String url = "jdbc:hsqldb:create:{db:shop;" + FILES + "dest:" + dir + "}";
		Connection connection = DriverManager.getConnection(url, "sa", "");
		connection.createStatement().execute("INSERT INTO ITEM(NAME) VALUES('kept')");
		// SHUTDOWN writes the inserted row to the files, so the later connections can read it.
		connection.createStatement().execute("SHUTDOWN");
		connection.close();
		assertTrue(new File(dir, "shop.properties").isFile());
		// A count of only the inserted row shows the second connect did not copy the script over
		// the saved data.
		assertEquals(1, count(url));
		assertEquals(1, count("jdbc:hsqldb:file:" + dir + "/shop"));
	}

	@Test
	public void destKeyIsLookedUpInConnectionPropertiesThenSystemProperties() {
		HsqlDriver driver = new HsqlDriver();
		Properties info = new Properties();
		info.setProperty("shop.home", dir + "/info");
		System.setProperty("shop.home", dir + "/system");
		System.setProperty("shop.other", dir + "/other");
		// The connection property wins over the system property with the same key.
		assertEquals("jdbc:hsqldb:file:" + dir + "/info/shop/shop",
				driver.parseUrl("jdbc:hsqldb:create:{db:shop;" + FILES + "dest:%shop.home%}", info));
		assertEquals("jdbc:hsqldb:file:" + dir + "/system/shop/shop",
				driver.parseUrl("jdbc:hsqldb:create:{db:shop;" + FILES + "dest:%shop.home%}", new Properties()));
		// Prefix case is ignored, and text after %key% is kept as a path with no db folder added.
		// parseUrl also copies the files, as the next line checks.
		assertEquals("jdbc:hsqldb:file:" + dir + "/other/data/shop",
				driver.parseUrl("JDBC:HSQLDB:CREATE:{db:shop;" + FILES + "dest:%shop.other%/data}", info));
		assertTrue(new File(dir, "other/data/shop.script").isFile());
		assertEquals("jdbc:hsqldb:mem:shop", driver.parseUrl("jdbc:hsqldb:mem:shop", info));
	}

	@Test
	public void malformedUrlsAreRefused() {
		// The cases are: no db key, no dest key, a list with no properties key but an unknown key
		// x, and a %key% found in neither set of properties.
		String[] urls = { "{name:shop;" + FILES + "dest:" + dir + "}",
				"{db:shop;" + FILES + "to:" + dir + "}", "{db:shop;script:db/example.script;dest:" + dir + ";x:y}",
				"{db:shop;" + FILES + "dest:%no.such.key%}" };
		for (String url : urls) {
			try {
				new HsqlDriver().parseUrl("jdbc:hsqldb:create:" + url, new Properties());
				fail(url);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
