package com.valrelor.tapestry.mindhawk.rpc;

import java.io.Serializable;

/**
 * Bean represent serialized respond data.
 */
public class ResponseData implements Serializable {
	/**
	 * Transport bean for one remote call.
	 */
	private static final long serialVersionUID = -201002051513L;
	
	public ResponseData() {
		super();
	}
	
	private Object result;
	/**
	 * A non-null exceptionWrapper makes the client throw RemoteExecutiongException, whatever
	 * result holds.
	 */
	private ExceptionWrapper exceptionWrapper;
	
	/**
	 * Get executing result.
	 * @return
	 */
	public Object getResult() {
		return result;
	}
	/**
	 * Set executing result.
	 * @param result
	 */
	public void setResult(Object result) {
		this.result = result;
	}
	
	/**
	 * Get exception occurred on server when executing.
	 * @return
	 */
	public ExceptionWrapper getExceptionWrapper() {
		return exceptionWrapper;
	}
	/**
	 * Set exception occurred on server when executing.
	 * @param exceptionWrapper
	 */
	public void setExceptionWrapper(ExceptionWrapper exceptionWrapper) {
		this.exceptionWrapper = exceptionWrapper;
	}
	
	
	
}
