/*
 * Registers the library's services and contributions with Tapestry IoC. It binds the RPC invoker
 * and a path-dispatching servlet filter, maps the "mh" prefix to this package, wraps each request
 * for path resolution, and adds Spring-injection and open-session-in-view workers and filters.
 * Tapestry calls bind first, then each contribute method while it builds the matching service's
 * configuration. The build method below supplies the OpenSessionInViewFilter that
 * contributeComponentRequestHandler receives as a parameter.
 */
package com.valrelor.tapestry.mindhawk;

import com.valrelor.tapestry.mindhawk.apusic.ApusicAdapterFilter;
import com.valrelor.tapestry.mindhawk.rpc.IServerInvoker;
import com.valrelor.tapestry.mindhawk.rpc.impl.ServerInvokerImpl;
import com.valrelor.tapestry.mindhawk.servlet.HttpServletRequestDispatchFilter;
import com.valrelor.tapestry.mindhawk.spring.InjectSpringBeanWorker;
import com.valrelor.tapestry.mindhawk.spring.hibernate3.OpenSessionInViewFilter;
import com.valrelor.tapestry.mindhawk.spring.hibernate3.OpenSessionInViewWorker;

import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.ioc.Configuration;
import org.apache.tapestry5.ioc.OrderedConfiguration;
import org.apache.tapestry5.ioc.ServiceBinder;
import org.apache.tapestry5.ioc.annotations.InjectService;
import org.apache.tapestry5.ioc.annotations.Symbol;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.apache.tapestry5.services.ComponentRequestFilter;
import org.apache.tapestry5.services.HttpServletRequestFilter;
import org.apache.tapestry5.services.LibraryMapping;
import org.apache.tapestry5.services.RequestFilter;
import org.springframework.context.ApplicationContext;

public class MindhawkModule {
	
	public static void bind(ServiceBinder binder)
	{
		binder.bind(IServerInvoker.class, ServerInvokerImpl.class)
		      .withId("ServerInvoker");
		binder.bind(HttpServletRequestFilter.class, HttpServletRequestDispatchFilter.class)
		      .withId("HttpServletRequestDispatchFilter");
	}
	
	/**
	 * Adds the {@link HttpServletRequestDispatchFilter}, whose handlers applications contribute by servlet path.
	 */
	public void contributeHttpServletRequestHandler(OrderedConfiguration<HttpServletRequestFilter> configuration,
			@InjectService("HttpServletRequestDispatchFilter") HttpServletRequestFilter dispatchFilter)
	{
		configuration.add("HttpServletRequestDispatchFilter", dispatchFilter);
	}
	
	public void contributeComponentClassResolver(Configuration<LibraryMapping> configuration)
	{
		// Component and page names with the "mh" prefix, for example "mh/Foo", resolve under
		// com.valrelor.tapestry.mindhawk.
		configuration.add(new LibraryMapping("mh", "com.valrelor.tapestry.mindhawk"));
	}
	
	public void contributeRequestHandler(OrderedConfiguration<RequestFilter> configuration)
	{
		// Ordered before StoreIntoGlobals, so the wrapped request, with its recomputed getPath, is
		// the one stored for the rest of the request.
		configuration.addInstance("ApusicAdapterFilter",ApusicAdapterFilter.class,"before:StoreIntoGlobals");
	}
	
	public static void contributeComponentClassTransformWorker(OrderedConfiguration<ComponentClassTransformWorker> configuration,ApplicationContext appContext)
	{
		// Placed before the standard Inject worker in the transform chain. It receives the Spring
		// ApplicationContext, resolved as a service.
		configuration.add("InjectSpringBean", new InjectSpringBeanWorker(appContext), "before:Inject");
	}
	
	/*
	 * Begin OpenSessionInView support
	 */
	
	/**
	 * Adds the {@link OpenSessionInViewFilter}
	 */
	public void contributeComponentRequestHandler(OrderedConfiguration<ComponentRequestFilter> configuration,
			OpenSessionInViewFilter openSessionInViewFilter)
	{
		// The filter comes from buildOpenSessionInViewComponentRequestFilter below. No ordering
		// constraint is given.
		configuration.add(
				"OpenSessionInViewFilter",
				openSessionInViewFilter);
	}
	
	/**
	 * The Factory for the OpenSessionInViewFilter
	 */
	public OpenSessionInViewFilter buildOpenSessionInViewComponentRequestFilter(RequestPageCache cache,
			@Symbol("tapestry.suppress-redirect-from-action-requests") boolean isSupressRedirct,
			ApplicationContext appContext)
	{
		// The symbol value is passed through unchanged. The service id comes from the method name:
		// OpenSessionInViewComponentRequestFilter.
		return new OpenSessionInViewFilter(cache,isSupressRedirct,appContext);
	}
	
	/**
	 * Contribute worker {@link OpenSessionInViewWorker }
	 */
	public static void contributeComponentClassTransformWorker(OrderedConfiguration<ComponentClassTransformWorker> configuration)
    {
        // Overloads the Spring-bean contribution above, and both add to the same worker
        // configuration. This one has no ordering constraint, and its worker is autobuilt.
        configuration.addInstance("OpenSessionInViewWorker", OpenSessionInViewWorker.class);
    }

	
}
