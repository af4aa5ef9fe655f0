/*
 * Wraps Tapestry page render and component event requests in a Hibernate session, or in Spring's
 * deferred close, for pages whose class carries OpenSessionInView. OpenSessionInViewWorker fills
 * osvCache during class transformation. Each request looks up its page's root component class
 * there and decides from atRender, atEvent and the redirect flag whether to wrap the call;
 * otherwise it forwards the request unchanged. Only the call that bound the session releases it.
 */
package com.valrelor.tapestry.mindhawk.spring.hibernate3;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.tapestry5.internal.services.RequestPageCache;
import org.apache.tapestry5.internal.structure.Page;
import org.apache.tapestry5.ioc.internal.util.InternalUtils;
import org.apache.tapestry5.ioc.services.ClassFabUtils;
import org.apache.tapestry5.services.ComponentEventRequestParameters;
import org.apache.tapestry5.services.ComponentRequestFilter;
import org.apache.tapestry5.services.ComponentRequestHandler;
import org.apache.tapestry5.services.PageRenderRequestParameters;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.orm.hibernate3.SessionHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Filter, open/close Hibernate Session/Connection for the tapestry5 component/page.
 */
public class OpenSessionInViewFilter implements ComponentRequestFilter {
    
    private final RequestPageCache pageCache;
    
    private final boolean isSupressRedirct;

    private final ApplicationContext appContext;
    
    /**
     * Keyed by fully qualified component class name, and wrapped so that puts from the worker and
     * gets from request handling need no outside locking.
     */
    private Map<String,OpenSessionInView> osvCache;
    
    /**
     * Filled on the first lookup that has no bean name, then reused by every page that also gives
     * no bean name.
     */
    private SessionFactory cachedSessionFactory;

    public OpenSessionInViewFilter(final RequestPageCache pageCache, final boolean isSupressRedirct, 
    		final ApplicationContext appContext) {
        this.pageCache = pageCache;
        this.isSupressRedirct = isSupressRedirct;
        this.appContext = appContext;
        this.osvCache = Collections.synchronizedMap(new HashMap<String,OpenSessionInView>());
    }

    public void handleComponentEvent(final ComponentEventRequestParameters parameters,
        final ComponentRequestHandler handler) throws IOException {
        this.handle(parameters.getActivePageName(), false, handler, parameters);
    }

    public void handlePageRender(final PageRenderRequestParameters parameters, final ComponentRequestHandler handler) 
    throws IOException {
        this.handle(parameters.getLogicalPageName(), true, handler, parameters);
    }
    
    protected void handle(String pageName, boolean isRender, ComponentRequestHandler handler, Object parameters) 
    throws IOException {
    	OpenSessionInView openSessionInView = this.getOpenSessionInView(pageName);
    	boolean handled = false;
    	if (openSessionInView != null) {
	    	if (isRender) { // render
	    		if (openSessionInView.atRender()) {
	    			handled = true;
	    			internalHandle(openSessionInView, handler, isRender, parameters);
	    		}
	    	} else { // event respond
	    		// Example: a page with atRender true and atEvent false gets a session on every
	    		// render, but on an event only when isSupressRedirct is set. An unannotated page
	    		// is always forwarded unwrapped.
	    		if (openSessionInView.atEvent() || (this.isSupressRedirct && openSessionInView.atRender())) {
	    			handled = true;
	    			internalHandle(openSessionInView, handler, isRender, parameters);
	    		}
	    	}
    	}
    	if (! handled) {
    		externalHandle(handler, isRender, parameters);
    	}
    }
    
    protected OpenSessionInView getOpenSessionInView(String pageName) {
    	Page page = this.pageCache.get(pageName);
    	// The key matches what the worker stored, the page's class name, so only pages whose own
    	// class carries the annotation are found.
    	return osvCache.get(page.getRootComponent() .getClass().getName());
    }
    
    protected void internalHandle(final OpenSessionInView openSessionInView, final ComponentRequestHandler handler, 
    		boolean isRender, final Object parameters) 
    throws IOException {
    	
    	SessionFactory sessionFactory = this.lookupSessionFactory(openSessionInView);
    	
    	boolean participate = false;
    	if (openSessionInView.singleSession()) {
    		// If a session for this factory is already bound to the thread, an outer layer owns
    		// it; this call only participates and must not close it.
    		if (TransactionSynchronizationManager.hasResource(sessionFactory)) {
    			// Do not modify the Session: just set the participate flag.
                participate = true;
    		} else {
	    		Session session = getSession(sessionFactory, openSessionInView);
	            // Binding before the handler runs lets code in this thread that uses
	            // SessionFactoryUtils find this session.
	            TransactionSynchronizationManager.bindResource(sessionFactory, new SessionHolder(session));
    		}
    	} else {
    		if (SessionFactoryUtils.isDeferredCloseActive(sessionFactory)) {
    			participate = true;
    		} else {
    			SessionFactoryUtils.initDeferredClose(sessionFactory);
    		}
    	}
    	
    	try {
    		externalHandle(handler, isRender, parameters);
    	} finally {
            if (! participate) {
            	if (openSessionInView.singleSession()) {
	                SessionHolder sessionHolder = (SessionHolder) TransactionSynchronizationManager.unbindResource(sessionFactory);
	                closeSession(sessionHolder.getSession(), sessionFactory);
            	} else {
            		SessionFactoryUtils.processDeferredClose(sessionFactory);
            	}
            }
        }
    }
    
	protected void externalHandle(ComponentRequestHandler handler, boolean isRender, Object parameters) 
	throws IOException {
    	if (isRender) {
    		handler.handlePageRender((PageRenderRequestParameters)parameters);
    	} else {
    		handler.handleComponentEvent((ComponentEventRequestParameters)parameters);
    	}
    }
    
    protected SessionFactory lookupSessionFactory(final OpenSessionInView openSessionInView) {
    	String beanName = openSessionInView.sessionFactoryBeanName();
    	// A named factory is fetched from the context on every call and bypasses the cache.
    	if (beanName != null && beanName.length() > 0) {
    		return appContext.getBean(beanName, SessionFactory.class);
    	} else {
    		if (cachedSessionFactory == null) {
    			// look up for the sessionFactory.
    			final Map<?, ?> beanMap = appContext.getBeansOfType(SessionFactory.class);
        		switch (beanMap.size()) {
        		case 0:
        			// With no factory in the context nothing is cached, null is returned and the
        			// next call scans again.
        			break;
        		case 1:
        			cachedSessionFactory = (SessionFactory)beanMap.values().iterator().next();
        			break;
        		default:
        			// For example, factories named b and a give "Spring context contains 2 beans
        			// assignable to type org.hibernate.SessionFactory: a, b."
        			final String message = String.format("Spring context contains %d beans assignable to type %s: %s.",
        							beanMap.size(), ClassFabUtils.toJavaClassName(SessionFactory.class), 
        							InternalUtils.joinSorted(beanMap.keySet()));
        			throw new IllegalArgumentException(message);
        		}
    		}
    		return cachedSessionFactory;
    	}
    }
    
    protected Session getSession(SessionFactory sessionFactory, final OpenSessionInView openSessionInView)
    throws DataAccessResourceFailureException {
    	Session session = SessionFactoryUtils.getSession(sessionFactory, true);
    	FlushMode flushMode = FlushMode.parse(openSessionInView.flushModel());
    	// An unrecognised mode name parses to null and leaves the session's own flush mode in
    	// place.
    	if (flushMode != null) {
    		session.setFlushMode(flushMode);
    	}
    	return session;
    }
    
    protected void closeSession(Session session, SessionFactory sessionFactory) {
        SessionFactoryUtils.closeSession(session);
    }
    
    /**
     * The key must be the component class name, since getOpenSessionInView looks entries up that
     * way; a repeat put for a class replaces its earlier settings.
     */
    public void addOpenSessionInView(String pageName, OpenSessionInView openSessionInView) {
    	this.osvCache.put(pageName, openSessionInView);
    }

}
