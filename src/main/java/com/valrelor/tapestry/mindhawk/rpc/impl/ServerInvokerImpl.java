/*
 * Calls an event on a remote service over a URL connection. The event name and arguments go into a
 * RequestData, which the injected IObjectEncoder turns into text that is written as UTF-8. The
 * UTF-8 reply is read whole and decoded into a ResponseData. A reply holding an ExceptionWrapper
 * is rethrown as RemoteExecutiongException; otherwise its result is returned.
 */
package com.valrelor.tapestry.mindhawk.rpc.impl;

import com.valrelor.tapestry.mindhawk.rpc.IServerInvoker;
import com.valrelor.tapestry.mindhawk.rpc.RemoteExecutiongException;
import com.valrelor.tapestry.mindhawk.rpc.RequestData;
import com.valrelor.tapestry.mindhawk.rpc.ResponseData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.CharBuffer;

import net.sourceforge.tdojo.objencoder.IObjectEncoder;

/**
 * Basic implementation of <code>IServerInvoker</code>.
 */
public class ServerInvokerImpl implements IServerInvoker {

	private IObjectEncoder objectEncoder;
	
	public ServerInvokerImpl(IObjectEncoder objectEncoder) {
		this.objectEncoder = objectEncoder;
	}
	
	public <T> T invoke(String service, String event, Object... parameters) {
		try {
			return invoke(new URL(service), event, parameters);
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> T invoke(URL service, String event, Object... parameters)  {
		ResponseData response = null;
		try {
			URLConnection connection = service.openConnection();
			connection.setDoInput(true);
			// Output must be enabled before getOutputStream is called; for an HTTP URL this also
			// makes the request a POST.
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			
			RequestData request = new RequestData();
			request.setEvent(event);
			request.setParameters(parameters);
			
			sendRequest(connection.getOutputStream(), request);
			response = receiveResponse(connection.getInputStream());
		} catch (Exception e) {
			// Connection, encoding and decoding failures, including a reply that is not a
			// ResponseData, all surface as a plain RuntimeException.
			throw new RuntimeException(e);
		}
		
		if (response == null) {
			throw new RuntimeException("No data received from service!");
		}
		
		if (response.getExceptionWrapper() != null) {
			throw new RemoteExecutiongException(response.getExceptionWrapper());
		}
		
		// The cast is unchecked, so a result of another type fails with ClassCastException where
		// the caller uses it.
		return (T)response.getResult();
	}
	
	private void sendRequest(OutputStream out, RequestData request) throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		String requestStr = objectEncoder.encode(request);
		writer.write(requestStr);
		writer.close();
	}
	
	private ResponseData receiveResponse(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		CharBuffer cb = CharBuffer.allocate(1024);
		
		int i = 0;
		StringBuilder builder = new StringBuilder();
		// Reads up to 1024 chars per pass until read returns -1, so a 2500-char reply takes at
		// least three passes.
		while ((i = reader.read(cb)) >= 0) {
			builder.append(cb.array(), cb.arrayOffset(), i);
			cb.clear();
		}
		
		in.close();
		
		return (ResponseData)objectEncoder.decode(builder.toString());
	}
	
}
