/*
 * Delegates every request method to the wrapped Tapestry request except getPath, which it
 * recomputes from the servlet request.
 */
package com.valrelor.tapestry.mindhawk.apusic;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry5.services.DelegatingRequest;
import org.apache.tapestry5.services.Request;

public class ApusicAdapterRequest extends DelegatingRequest{

	
	private static final Log log = LogFactory.getLog(ApusicAdapterRequest.class);
	private HttpServletRequest httpRequest;

	public ApusicAdapterRequest(Request request, HttpServletRequest httpRequest) {
		super(request);
		this.httpRequest = httpRequest;
	}

	public String getPath() {
		// Debug-only logging of the four servlet path parts that the resolution below draws on.
		if(log.isDebugEnabled())
		{
			String pathInfo = httpRequest.getPathInfo();
			
			log.debug(String.format("PathInfo[%s]", pathInfo));
			log.debug(String.format("ServletPath[%s]", httpRequest.getServletPath()));
			log.debug(String.format("RequestURI[%s]", httpRequest.getRequestURI()));
			log.debug(String.format("ContextPath[%s]", httpRequest.getContextPath()));			
		}
		
		// Falls back in order: path info, then servlet path, then the request URI minus the
		// context path.
		String validePath = httpRequest.getPathInfo();
		if (validePath == null || validePath.length() == 0)
			validePath = httpRequest.getServletPath();

		if (validePath == null || validePath.length() == 0) {
			String uri = httpRequest.getRequestURI();
			//get Context Root
			String contextPath = httpRequest.getContextPath();
			// With context "/app", the URI "/app" gives "/" and "/app/orders" gives "/orders".
			// With the root context "", the URI "/x" stays "/x".
			if (contextPath.length() == uri.length())
				validePath = "/";
			else
				validePath = uri.substring(contextPath.length());
		}

		// Guards against a result that is still empty, so callers never receive an empty path.
		return (validePath == null || validePath.length() == 0) ? "/"
				: validePath;
	}
	
}
