/*
 * Implements a text RPC endpoint as a page. The injected IObjectEncoder decodes the request body
 * into a RequestData, whose event is triggered on this component with its parameters. The
 * handler's return value, plus any thrown error, is then encoded into a ResponseData and written
 * back as UTF-8. service is final, so subclasses supply only event handler methods.
 */
package com.valrelor.tapestry.mindhawk.base;

import com.valrelor.tapestry.mindhawk.rpc.ExceptionWrapper;
import com.valrelor.tapestry.mindhawk.rpc.RequestData;
import com.valrelor.tapestry.mindhawk.rpc.ResponseData;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.CharBuffer;

import net.sourceforge.tdojo.objencoder.IObjectEncoder;

import org.apache.tapestry5.ComponentEventCallback;
import org.apache.tapestry5.ComponentResources;
import org.apache.tapestry5.ioc.annotations.Inject;

public class BaseService extends BaseServletPage {

	@Inject
	private IObjectEncoder objectEncoder;
	
	
	@Inject
	private ComponentResources resources;
	
	@Override
	public String getContentType() {
		return "text/plain";
	}


	@Override
	@SuppressWarnings("static-access")
	public final void service(InputStream in, OutputStream out) {

		ResultProcessorWrapper wrapper = new ResultProcessorWrapper();
		ResponseData response = new ResponseData();

		RequestData request = null;
		try {
			request = this.receiveRequest(in);
		} catch (IOException e1) {
			throw new RuntimeException(e1);
		}

		try {
			// A missing event name defaults to "action".
			String eventName = request.getEvent();

			eventName = (eventName == null) ? "action" : eventName;

			boolean handled;

			// Handler results arrive through the wrapper, not through the return value.
			// triggerEvent returns false when no handler method matched.
			handled = resources.triggerEvent(eventName,
					request.getParameters(), wrapper);

			if (!handled) {
				throw new UnsupportedOperationException(
						"There is not event handler existed for event ["
								+ eventName + "]");
			}
		} catch (Throwable t) {
			// Every failure, including the no-handler case above, is reported inside the response
			// rather than thrown, so the client still receives an encoded ResponseData.
			response.setExceptionWrapper(new ExceptionWrapper(t));

		} finally {
			// Runs on both success and failure. The result is null when no handler returned a
			// value or when the handler threw.
			response.setResult(wrapper.getResult());
		}

		
		try {
			this.sendResponse(out, response);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	private RequestData receiveRequest(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, "UTF-8");
		CharBuffer cb = CharBuffer.allocate(1024);
		StringBuilder builder = new StringBuilder();
		int length;
		// Reads in 1024-char chunks until read returns -1. clear resets the position so that each
		// read fills the buffer from its start.
		while ((length = reader.read(cb)) >= 0) {
			builder.append(cb.array(), cb.arrayOffset(), length);
			cb.clear();
		}
		in.close();
		// The decoded object must be a RequestData, or the cast throws.
		return (RequestData) this.objectEncoder.decode(builder.toString());
	}

	private void sendResponse(OutputStream out, ResponseData response)
			throws IOException {
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		String responseStr = this.objectEncoder.encode(response);
		writer.write(responseStr);
		// Closing flushes the encoded text and closes the output stream, which ends the data that
		// the page response reads.
		writer.close();
	}

	/**
	 * Keeps the result returned by the triggered event handler.
	 *
	 */
	static class ResultProcessorWrapper implements
			ComponentEventCallback<Object> {

		private Object result;

		public Object getResult() {
			return result;
		}

		@Override
		public boolean handleResult(Object result) {
			// Returning true makes Tapestry stop triggering further handlers, so only the first
			// non-null result is kept.
			this.result = result;
			return true;
		}

	}
}
