package com.valrelor.tapestry.mindhawk.rpc;

import java.net.URL;

/**
 * Interface.
 * Invoke remote Tapestry5 Page event.
 */
public interface IServerInvoker {
	
	/**
	 * Invoke remote Tapestry5 Page event.
	 * @param service Tapestry5 page service url.
	 * @param event Event to invoke.
	 * @param parameters Param of event.
	 * @return Result of event.
	 */
	<T> T invoke(String service, String event, Object... parameters);
	
	/**
	 * Invoke remote Tapestry5 Page event.
	 * @param service Tapestry5 page service url.
	 * @param event Event to invoke.
	 * @param parameters Param of event.
	 * @return Result of event.
	 */
	<T> T invoke(URL service, String event, Object... parameters);
}
