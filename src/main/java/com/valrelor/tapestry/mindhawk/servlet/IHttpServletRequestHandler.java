package com.valrelor.tapestry.mindhawk.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Interface.
 * Use this to handle <code>HttpServletRequest</code> instead of implementing 
 * tapestry <code>HttpServletRequestFilter</code>.
 *
 * @see HttpServletRequestFilter
 */
public interface IHttpServletRequestHandler {

	/**
	 * Handle servlet request.
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	void service(HttpServletRequest request, HttpServletResponse response) throws IOException;
	
}
