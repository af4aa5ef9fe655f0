/*
 * Routes a servlet request to the IHttpServletRequestHandler registered for its exact servlet
 * path. Any request without such a handler goes on to the next handler in the chain.
 */
package com.valrelor.tapestry.mindhawk.servlet;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.tapestry5.services.HttpServletRequestFilter;
import org.apache.tapestry5.services.HttpServletRequestHandler;

/**
 * Filter, Dispatch <code>HttpServletRequest</code> to right servlet request handler.
 * @see IHttpServletRequestHandler
 */
public class HttpServletRequestDispatchFilter implements HttpServletRequestFilter {

	private Map<String,IHttpServletRequestHandler> configuration;
	
	public HttpServletRequestDispatchFilter(Map<String,IHttpServletRequestHandler> configuration) {
		this.configuration = configuration;
	}
	
	public boolean service(HttpServletRequest request, HttpServletResponse response, HttpServletRequestHandler handler) throws IOException {
		boolean processed = false;
		if (this.configuration != null && !this.configuration.isEmpty()) {
			String servletpath = request.getServletPath();
			IHttpServletRequestHandler h = this.configuration.get(servletpath);
			// A matched handler ends the chain: the next handler is not called and true is
			// returned. With a null or empty map, every request is passed on unchanged.
			if (h != null) {
				h.service(request, response);
				processed = true;
			}
		}
		if (!processed) {
			return handler.service(request, response);
		}
		
		return true;
	}

}
