/*
 * Calls the events of the Rpc page through the ServerInvoker service from the example's Tapestry
 * registry, addressed by the page's URL on the shared server. It checks returned results, a
 * failing handler's cause, message and trace at the caller, and the failure for an event with no
 * handler.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valrelor.tapestry.mindhawk.rpc.IServerInvoker;
import com.valrelor.tapestry.mindhawk.rpc.RemoteExecutiongException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Before;
import org.junit.Test;

/**
 * The ServerInvoker service of the running example calls the events of its Rpc page (a BaseService).
 */
public class RemoteEventTest {

	private IServerInvoker invoker;

	private String service;

	@Before
	public void setUp() throws Exception {
		invoker = ExampleServer.registry().getService("ServerInvoker", IServerInvoker.class);
		service = ExampleServer.url("/rpc");
	}

	@Test
	public void eventRunsWithItsParametersAndReturnsItsResult() {
		// onAdd returns the id from saveDBObject, which is a Long like Item.id.
		Long id = invoker.invoke(service, "add", "rpc pen");
		assertNotNull(id);
		invoker.invoke(service, "add", "rpc pen");
		// Two adds of the same name give 2, returned as an Integer because onCount returns int. No
		// other test saves this name.
		assertEquals(Integer.valueOf(2), invoker.invoke(service, "count", "rpc pen"));
	}

	@Test
	public void throwingHandlerReachesCallerWithServerCauseMessageAndTrace() {
		try {
			invoker.invoke(service, "fail", "out of ink");
			fail();
		} catch (RemoteExecutiongException e) {
			// The message is the class name of the server exception, "->", then its message, as
			// the unknown-event test shows in full.
			assertTrue(e.getMessage(), e.getMessage().endsWith("->out of ink"));
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			// The caller's printed trace includes the server's exception and its frame in
			// Rpc.onFail.
			assertTrue(trace.toString(), trace.toString().contains("IllegalStateException: out of ink"));
			assertTrue(trace.toString(), trace.toString().contains("example.pages.Rpc.onFail"));
		}
	}

	@Test
	public void unknownEventReachesCallerAsRemoteExecutiongException() {
		try {
			invoker.invoke(service, "nosuch");
			fail();
		} catch (RemoteExecutiongException e) {
			// An event with no handler fails on the server with UnsupportedOperationException and
			// reaches the caller in the same form.
			assertEquals("java.lang.UnsupportedOperationException->There is not event handler existed for event [nosuch]",
					e.getMessage());
		}
	}
}
