package example;

import java.io.File;
import java.nio.file.Files;

import org.apache.tapestry5.TapestryFilter;
import org.apache.tapestry5.ioc.Registry;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Serves the example application (src/test/webapp) with Jetty: "mvn test-compile exec:java" serves it on
 * http://localhost:8080/, with its database under target/example.
 */
public class ExampleServer {

	private static Server shared;

	public static Server start(int port) throws Exception {
		Server server = new Server(port);
		WebAppContext context = new WebAppContext("src/test/webapp", "/");
		context.setParentLoaderPriority(true);
		context.setThrowUnavailableOnStartupException(true);
		server.setHandler(context);
		server.start();
		return server;
	}

	/**
	 * The application the tests run against: started once, on a free port, over a fresh database folder.
	 */
	public static synchronized Server shared() throws Exception {
		if (shared == null) {
			System.setProperty("example.db.dir", Files.createTempDirectory("example-db").toString());
			shared = start(0);
		}
		return shared;
	}

	public static String url(String path) throws Exception {
		return "http://localhost:" + ((ServerConnector) shared().getConnectors()[0]).getLocalPort() + path;
	}

	public static Registry registry() throws Exception {
		WebAppContext context = (WebAppContext) shared().getHandler();
		return (Registry) context.getServletContext().getAttribute(TapestryFilter.REGISTRY_CONTEXT_NAME);
	}

	public static void main(String[] args) throws Exception {
		if (System.getProperty("example.db.dir") == null)
			System.setProperty("example.db.dir", new File("target").getAbsolutePath());
		start(8080).join();
	}
}
