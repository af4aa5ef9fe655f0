/*
 * Checks that ApusicAdapterRequest.getPath reads the servlet request rather than the Tapestry
 * request. The path comes from the path info, else the servlet path, else the request URI with the
 * context path removed, giving "/" when nothing is left.
 */
package com.valrelor.tapestry.mindhawk.apusic;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry5.services.Request;
import org.junit.Test;

public class ApusicAdapterRequestTest {

	private String path(final String pathInfo, final String servletPath, final String uri, final String contextPath) {
		// This proxy answers getPathInfo, getServletPath and getRequestURI from the arguments, and
		// every other method, including getContextPath, with contextPath.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					String name = method.getName();
					return name.equals("getPathInfo") ? pathInfo : name.equals("getServletPath") ? servletPath
							: name.equals("getRequestURI") ? uri : contextPath;
				});
		// Every method here returns the same string, so none of the expected paths can come from
		// this request.
		Request tapestryRequest = (Request) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Request.class }, (proxy, method, args) -> "/from-tapestry");
		return new ApusicAdapterRequest(tapestryRequest, request).getPath();
	}

	@Test
	public void pathComesFromPathInfoElseServletPathElseUriLessContextPath() {
		assertEquals("/items", path("/items", "/app", "/shop/app/items", "/shop"));
		assertEquals("/items", path(null, "/items", "/shop/items", "/shop"));
		// Empty strings are passed over just as null is.
		assertEquals("/items", path("", "", "/shop/items", "/shop"));
		assertEquals("/", path(null, null, "/shop", "/shop"));
	}
}
