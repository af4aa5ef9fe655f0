/*
 * Adapts the byte-stream service to a character-based one for XML responses. It wraps the body in
 * a reader and a writer using overridable encodings, both UTF-8 by default, and marks each
 * response as not cacheable.
 */
package com.valrelor.tapestry.mindhawk.base;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.apache.tapestry5.services.Response;

public abstract class BaseTextXMLPage extends BaseServletPage {

	@Override
	public String getContentType() {
		return "text/xml";
	}

	public String getInputEncoding() {
		return "UTF-8";
	}

	/**
	 * Follows getInputEncoding unless overridden, so the response uses the same encoding as the
	 * request.
	 */
	public String getOutputEcoding() {
		return getInputEncoding();
	}
	
	
	@Override
	public void prepareResponse(Response response)
	{
		response.setHeader("Pragma", "No-cache");
		// An Expires date of 0 is the epoch, so the response arrives already expired.
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control", "no-cache");
	}
	

	@Override
	public final void service(InputStream in, OutputStream out) {
		BufferedReader input;
		try {
			input = new BufferedReader(new InputStreamReader(in,
					getInputEncoding()));
		} catch (UnsupportedEncodingException e) {
			// Reached only when a subclass returns an encoding the JVM does not support.
			throw new RuntimeException(e);
		}

		PrintWriter writer;
		try {
			writer = new PrintWriter(new OutputStreamWriter(out,
					getOutputEcoding()));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		this.service(input, writer);

		// Closing flushes the PrintWriter's buffered text and closes out. Without it, the response
		// could be cut short.
		writer.close();
	}

	/**
	 * 方法只执行在一个线程内
	 * 
	 * @param input
	 * @param writer
	 */
	public abstract void service(BufferedReader input, PrintWriter writer);

}
