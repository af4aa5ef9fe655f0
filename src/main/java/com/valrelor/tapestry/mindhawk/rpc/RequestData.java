package com.valrelor.tapestry.mindhawk.rpc;

import java.io.Serializable;

/**
 * Bean represent serialized request data.
 */
public class RequestData implements Serializable {
	
	private static final long serialVersionUID = -201002051512L;
	
	private String event;
	
	private Object[] parameters;
	
	/**
	 * Get event to invoke.
	 * @return
	 */
	public String getEvent() {
		return event;
	}
	/**
	 * Set event to invoke.
	 * @param event
	 */
	public void setEvent(String event) {
		this.event = event;
	}
	
	/**
	 * Get parameters of event.
	 * @return
	 */
	public Object[] getParameters() {
		return parameters;
	}
	/**
	 * Set parameters of event.
	 * @param parameters
	 */
	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
}
