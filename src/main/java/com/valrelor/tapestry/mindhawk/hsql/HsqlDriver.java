package com.valrelor.tapestry.mindhawk.hsql;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.jdbcDriver;

/**
 * <pre>
 * A Wrapper driver of Hsql which Wrapped database folder
 * The url should be: jdbc:hsqldb:create:{Wrapped Database}
 * <strong>Wrapped Database</strong> is the configuration for this driver and  format like <code>\\{(\\p{Graph}*:\\p{Graph}*;{0,1}){2,4}\\}</code>,
 * which means <code>{db:xx;script:xx;properties:xx;dest:xxxxx}</code>,
 * order of properties doesn't matter;db and dest are must be given
 * <table width="100%" border="1" cellspacing="0" cellpadding="0" bordercolor="#aabbcc">
 * 	<thead><tr align="left"><th width=20%>
 * property</th><th>description</th>
 * </thead><tbody>
 * <tr><td>db</td><td>
 * 		name of database (must be given)</td>
 * </tr><tr><td>script</td><td>
 *   	resource path of the in-process database script;
 *   	if this property was given in url, <code>properties</code> must be given</td>
 * </tr><tr><td>properties</td><td>	
    	resource path of the database properties file;
    	if this property was given in url, <code>script</code> must be given</td>
 * </tr><tr><td>dest</td><td>
    	location of database,<code>dest</code> will be parsed if the property was surrounded by <code>'%'</code>.Example:dest:%java.io.tmpdir%,dest:%webapp.dir%</td>
 * </tr></tbody></table>
 * </pre>
 */
public class HsqlDriver implements Driver {
	
	private static final Log log = LogFactory.getLog(HsqlDriver.class);
	
	public static final String MyHsqlUrl = "jdbc:hsqldb:create:";
	
	
	
	public static final String URL_SUFFIX_FORMAT = "\\{(\\p{Graph}*:\\p{Graph}*;{0,1}){2,4}\\}";
	public static final Pattern URL_SUFFIX_PATTERN = Pattern.compile(URL_SUFFIX_FORMAT);
	
	public static final String DEST_CONVERT_FORMAT = "%\\p{Graph}*%\\p{Graph}*";
	public static final Pattern DEST_CONVERT_PATTERN = Pattern.compile(DEST_CONVERT_FORMAT);
	
	private static class Property{
		String db;
		String script;
		String properties;
		String dest;
	}
	
	static{
		try {
			DriverManager.registerDriver(new HsqlDriver());
		} catch (Exception e) {
		}
	}
	
	public HsqlDriver() {
		
	}
	public boolean acceptsURL(String url) throws SQLException {
		return getDriver().acceptsURL(url);
	}
	public Connection connect(String url, Properties info)
			throws SQLException {

			return getDriver().connect(parseUrl(url, info), info);
	}
	
	public int getMajorVersion() {
		return getDriver().getMajorVersion();
	}

	public int getMinorVersion() {
		return getDriver().getMinorVersion();
	}
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
			throws SQLException {
		return getDriver().getPropertyInfo(url, info);
	}
	public boolean jdbcCompliant() {
		return getDriver().jdbcCompliant();
	}
	/**
	 * The wrapped hsqldb driver has no logger to hand on to.
	 */
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
	public String parseUrl(String url, Properties info){
		if (log.isDebugEnabled())
			log.debug("Ready to parse url:" + url);
		// The prefix is matched ignoring case. Any other URL, including null, is returned
		// unchanged, so plain hsqldb URLs still pass through this driver.
		if (url != null && url.regionMatches(true,0,MyHsqlUrl, 0, MyHsqlUrl.length())) {
			String suffix = url.substring(MyHsqlUrl.length()).trim();
			Matcher matcher = URL_SUFFIX_PATTERN.matcher(suffix);
			if (matcher.matches()){
				Property p = analyzeProperteis(suffix);
				String filePath = createDBIfNecessary(p, info);
				url = "jdbc:hsqldb:file:"+filePath;
			}else{
				// A malformed suffix fails with IllegalArgumentException, not SQLException.
				throw new IllegalArgumentException("Illegal URL whose format must be:"+URL_SUFFIX_FORMAT+";given url is "+url);
			}
		}
		if (log.isDebugEnabled())
			log.debug("Parsed url:" + url);
		return url;
	}
	
	@SuppressWarnings("unchecked")
	private Property analyzeProperteis(String suffix){
		
		//remove begin and tail  '{' and '}'
		suffix = suffix.substring(1, suffix.length() - 1);
		// Each entry is split only at its first ':', so a value may itself contain ':'. Keys are
		// trimmed and lower-cased, and unknown keys are ignored.
		String[] subStrs = suffix.split(";");
		Property p = new Property();
		for (int i=0; i<subStrs.length; i++){
			String subStr = subStrs[i];
			int index = subStr.indexOf(":");
			String key = subStr.substring(0, index).trim().toLowerCase();
			String value = subStr.substring(index+1).trim();
			if ("db".equals(key)){
				p.db = value;
			}else if ("script".equals(key)){
				p.script = value;
			}else if ("properties".equals(key)){
				p.properties = value;
			}else if ("dest".equals(key)){
				p.dest = value;
			}
		}
		// db and dest are required. script and properties must come together or not at all.
		if (p.db == null)
			throw new IllegalArgumentException("Property [db] must be given in url");
		if (p.dest == null)
			throw new IllegalArgumentException("Property [dest] must be given in url");
		if ((p.script == null && p.properties != null) || 
				(p.script != null && p.properties == null))
			throw new IllegalArgumentException("Properties [script] and [properties] must be given together");
		return p;
	}
	/**
	 * Synchronized so that two connects on the same instance cannot both see a missing file and
	 * copy it at once.
	 */
	private synchronized String createDBIfNecessary(Property p, Properties info){
		String folder = dbFolder(p, info);
		String db = validePath(folder+File.separator+p.db);
		//in-process database
		String scriptPath = db+".script";
		String propsPath = db+".properties";
		File scriptFile = new File(scriptPath);
		if (p.script != null)
			copyIfNecessary(p.script, scriptFile);
		File propsFile = new File(propsPath);
		if (p.properties != null)
			copyIfNecessary(p.properties, propsFile);
		// The db name is appended after the folder from dbFolder. With dest "%java.io.tmpdir%",
		// tmpdir "/tmp" and db "mh", the files are /tmp/mh/mh.script and /tmp/mh/mh.properties,
		// and the URL is jdbc:hsqldb:file:/tmp/mh/mh.
		return validePath(folder+File.separator+p.db);
	}
	public String dbFolder(Property p, Properties info){
		String dest = p.dest;
		String file = "";
		Matcher matcher = DEST_CONVERT_PATTERN.matcher(dest);
		// In the form %key%rest, key is looked up first in the connection info and then in the
		// system properties. If neither has a value, it throws.
		if (matcher.matches()){
			int start = 1;
			int end = dest.indexOf("%", 1);
			String key = dest.substring(start, end);
			String suffix = end==dest.length()-1 ? null : dest.substring(end+1);
			
			String folder = null;
			if (info!=null)
				folder = info.getProperty(key);
			if (folder == null || folder.length()==0)
				folder = System.getProperty(key);
			if (folder == null || folder.length()==0)
				throw new IllegalArgumentException("Could not find location for dest with property ["+key+"]");
			// With no text after the closing '%', a folder named after db is added. Otherwise the
			// rest is appended as given, with no separator in between: "%webapp.dir%/data" becomes
			// webapp.dir + "/data".
			if (suffix == null){
				file = folder+File.separator+p.db;
			}else{
				file = folder+suffix;
			}
		}else{
			file = dest;
		}
		return file;
	}

	public String validePath(String path){
		// Only the separator foreign to this platform is rewritten. On Unix "a\\b" becomes "a/b",
		// and on Windows "a/b" becomes "a\\b".
		return path.replace(File.separatorChar =='\\'? '/' : '\\', File.separatorChar);
	}
	void copyIfNecessary(String src, File dest) {
		// An existing file is never overwritten, so a database already on disk keeps its data
		// across restarts.
		if (dest.exists()) {
			if (log.isDebugEnabled())
				log.debug(dest.getAbsoluteFile() + " exists");
			return;
		}
		if (log.isDebugEnabled())
			log.debug(dest.getAbsoluteFile() + " doesn't exists");
		URL srcUrl = null;
		try {
			srcUrl = getResource(src.replace('\\', '/'));
		} catch (Throwable th) {
			throw new IllegalArgumentException(
					"Failed to find default in-process DB schema", th);
		}
		if (srcUrl == null)
			throw new IllegalArgumentException(
					"Failed to find default in-process DB schema");

		InputStream is = null;
		FileOutputStream os = null;
		try {
			is = srcUrl.openStream();
			// Missing parent folders are created before the file itself is written.
			if (!dest.getParentFile().exists()){
				dest.getParentFile().mkdirs();
			}
			dest.createNewFile();
			os = new FileOutputStream(dest);
			IOUtils.copy(is, os);
			if (log.isDebugEnabled())
				log.debug("Create new in-process database at " + dest);
		} catch (IOException e) {
			throw new IllegalArgumentException(
					"Failed to read in-process DB schema from " + srcUrl, e);
		} finally {
			// Each stream is closed separately and close failures are swallowed, so they never
			// hide the copy result.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			try {
				if (os != null)
					os.close();
			} catch (IOException e) {
			}
		}
	}

	private URL getResource(String sUrl) {
		String sUrlRelated = sUrl;
		String sUrlAbsolute = sUrl;
		// Resource paths take '/' on every platform. The path is tried in both forms, with the
		// leading '/' removed and added. The order is: context loader relative, class loader
		// absolute, context loader absolute, class loader relative.
		if (sUrl.startsWith("/")) {
			sUrlRelated = sUrl.substring(1);
		} else {
			sUrlAbsolute = "/" + sUrl;
		}

		// prefer related URL
		URL url = null;
		// 1. context loader url
		url = Thread.currentThread().getContextClassLoader().getResource(
				sUrlRelated);
		// 2. class loader url
		if (url == null)
			url = getClass().getClassLoader().getResource(sUrlAbsolute);
		// 3. absolute URL
		if (url == null)
			url = Thread.currentThread().getContextClassLoader().getResource(
					sUrlAbsolute);
		if (url == null)
			url = getClass().getClassLoader().getResource(sUrlRelated);
		return url;
	}

	private Driver driver;
	/**
	 * The wrapped hsqldb driver is created on first use. Synchronized so that only one instance is
	 * ever built.
	 */
	synchronized Driver getDriver() {
		if (driver == null) {
			driver = new jdbcDriver();
		}
		return driver;
	}
}
