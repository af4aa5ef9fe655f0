/*
 * Wraps every incoming Tapestry request in an ApusicAdapterRequest built from the servlet request,
 * then passes it down the handler chain, so later filters see its path resolution.
 */
package com.valrelor.tapestry.mindhawk.apusic;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.services.Request;
import org.apache.tapestry5.services.RequestFilter;
import org.apache.tapestry5.services.RequestHandler;
import org.apache.tapestry5.services.Response;

/**
 * Apusic Adapter Filter for Request :-)
 * 
 *
 */
public class ApusicAdapterFilter implements RequestFilter {

	private HttpServletRequest httpRequest;

	public ApusicAdapterFilter(HttpServletRequest httpRequest) {
		this.httpRequest = httpRequest;
	}

	@Override
	public boolean service(Request request, Response response,
			RequestHandler handler) throws IOException {
		// The response and the boolean result pass through unchanged.
		return handler.service(new ApusicAdapterRequest(request, httpRequest),
				response);
	}

}
