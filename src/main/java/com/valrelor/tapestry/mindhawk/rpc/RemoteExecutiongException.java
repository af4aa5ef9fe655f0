/*
 * Carries a failure reported by a remote server. The message, the text form and the stack trace
 * printouts all come from the wrapped ExceptionWrapper rather than from this local exception.
 */
package com.valrelor.tapestry.mindhawk.rpc;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.apache.tapestry5.ioc.internal.util.Defense;

/**
 * Exception wrap the executing exception on remote server.
 */
public class RemoteExecutiongException extends RuntimeException {
	private static final long serialVersionUID = -201002081641L;
	
	private ExceptionWrapper exceptionWrapper;
	
	public RemoteExecutiongException(ExceptionWrapper exceptionWrapper) {
		super();
		// Rejecting null here lets every other method use the wrapper without checks.
		Defense.notNull(exceptionWrapper, "exceptionWrapper");
		this.exceptionWrapper = exceptionWrapper;
	}

	/**
	 * For cause X and message m this gives "X->m", while toString below gives "X:m".
	 */
	public String getMessage() {
		return new StringBuilder()
			.append(exceptionWrapper.getCause())
			.append("->")
			.append(exceptionWrapper.getMessage())
			.toString();
	}
	
	public void printStackTrace() {
		printStackTrace(System.err);
	}
	
	public void printStackTrace(PrintStream ps) {
		ps.println(exceptionWrapper.getTrack());
	}
	
	public void printStackTrace(PrintWriter pw) {
		pw.println(exceptionWrapper.getTrack());
	}
	
	public String toString() {
		return new StringBuilder()
			.append(exceptionWrapper.getCause())
			.append(":")
			.append(exceptionWrapper.getMessage())
			.toString();
	}
	
}
