package com.valrelor.tapestry.mindhawk.rpc;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Bean represent serialized exception occurred on server.
 */
public class ExceptionWrapper implements Serializable {
	
	private static final long serialVersionUID = -201002081640L;
	
	private String cause;
	
	private String message;
	
	private String track;
	
	public ExceptionWrapper(Throwable throwable) {
		this.cause = throwable.getClass().getName();
		this.message = throwable.getMessage();
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer, true));
		this.track = writer.toString();
	}
	
	/**
	 * Get class name of the exception.
	 * @return
	 */
	public String getCause() {
		return cause;
	}
	
	/**
	 * Get message of the exception.
	 * @return
	 */
	public String getMessage() {
		return message;
	}
	
	/**
	 * Get printed stack trace of the exception.
	 * @return
	 */
	public String getTrack() {
		return track;
	}
}
