/*
 * Contributes a handler for the /ping servlet path to HttpServletRequestDispatchFilter. PagesTest
 * expects this handler alone to answer, writing "pong " followed by the from parameter.
 */
package example.services;

import com.valrelor.tapestry.mindhawk.servlet.IHttpServletRequestHandler;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.ioc.MappedConfiguration;

/**
 * The example application's module: MindhawkModule itself comes from the library's manifest.
 */
public class AppModule {

	public static void contributeHttpServletRequestDispatchFilter(
			MappedConfiguration<String, IHttpServletRequestHandler> configuration) {
		configuration.add("/ping", new IHttpServletRequestHandler() {
			public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
				response.setContentType("text/plain");
				// getParameter returns null when from is missing, so the answer becomes "pong
				// null".
				response.getWriter().print("pong " + request.getParameter("from"));
			}
		});
	}
}
