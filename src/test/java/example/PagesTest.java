/*
 * Requests pages of the shared example server over HTTP. It covers the servlet pages on both
 * thread models, the /ping handler contributed in AppModule, a page that renders through an open
 * session, and the event and render of the Deferred page.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * Servlet pages, servlet-path handlers, Spring beans and open session in view in the running example.
 */
public class PagesTest {

	private HttpURLConnection open(String path, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ExampleServer.url(path)).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// Every request made through open must answer 200, with the path as the failure message.
		assertEquals(path, 200, connection.getResponseCode());
		return connection;
	}

	private String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		// With \A as the delimiter, next() returns the whole stream as one token. An empty body
		// has no token, hence the empty string.
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	@Test
	public void servletPageAnswersThePostedBodyAsUncachedXmlOnEitherThreadModel() throws Exception {
		for (String page : new String[] { "/echo", "/pooledecho" }) {
			HttpURLConnection connection = open(page, "hello " + page + "\n");
			// Echo writes only the first line, so the trailing newline of the body is dropped.
			assertEquals("<echo>hello " + page + "</echo>", read(connection));
			assertTrue(connection.getContentType().startsWith("text/xml"));
			assertEquals("No-cache", connection.getHeaderField("Pragma"));
			assertEquals("no-cache", connection.getHeaderField("Cache-Control"));
			assertNotNull(connection.getHeaderField("Expires"));
		}
	}

	/**
	 * If the pooled page never ended its answer, read would block; the timeout turns that into a
	 * failure.
	 */
	@Test(timeout = 20000)
	public void pooledServletPageEndsItsAnswerWhenItsServiceFails() throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(ExampleServer.url("/pooledrpc")).openConnection();
		connection.setDoOutput(true);
		// This body is not an encoded request, so the service fails, and an empty answer is
		// expected rather than a hang.
		connection.getOutputStream().write("not an encoded request".getBytes("UTF-8"));
		assertEquals("", read(connection));
	}

	@Test
	public void contributedHandlerAloneAnswersItsServletPath() throws Exception {
		// Only the output of the handler is expected, with nothing added by Tapestry.
		assertEquals("pong test", read(open("/ping?from=test", null)));
	}

	@Test
	public void pageReadsThroughTheSessionBoundWhileItRenders() throws Exception {
		assertTrue(read(open("/", null)).matches("(?s).*<span id=\"count\">\\d+</span>.*"));
	}

	@Test
	public void deferredCloseIsActiveAroundEventsOnlyWhenAtEventAlone() throws Exception {
		// "/deferred:probe" fires the probe event of the Deferred page, where deferred close is
		// active. The rendered page shows false.
		assertEquals("true", read(open("/deferred:probe", null)));
		assertTrue(read(open("/deferred", null)).contains("<span id=\"deferred\">false</span>"));
	}
}
