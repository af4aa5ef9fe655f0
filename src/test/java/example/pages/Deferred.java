/*
 * Reports whether Spring's deferred close is active for the injected SessionFactory. The probe
 * event returns this as plain text, and rendering reads it through isDeferredClose.
 */
package example.pages;

import com.valrelor.tapestry.mindhawk.spring.InjectSpringBean;
import com.valrelor.tapestry.mindhawk.spring.hibernate3.OpenSessionInView;

import org.apache.tapestry5.util.TextStreamResponse;
import org.hibernate.SessionFactory;
import org.springframework.orm.hibernate3.SessionFactoryUtils;

/**
 * Deferred close around component events only: "/deferred:probe" answers true, rendering shows false.
 */
@OpenSessionInView(sessionFactoryBeanName = "sessionFactory", singleSession = false, atEvent = true, atRender = false)
public class Deferred {

	/**
	 * This is the bean the annotation names, so the probe checks the same factory that the open
	 * session in view manages.
	 */
	@InjectSpringBean("sessionFactory")
	private SessionFactory sessionFactory;

	public boolean isDeferredClose() {
		// True only while a deferred-close scope is open for this factory on the current thread.
		return SessionFactoryUtils.isDeferredCloseActive(sessionFactory);
	}

	Object onProbe() {
		// Returning a stream response answers the event directly, without rendering the page.
		return new TextStreamResponse("text/plain", String.valueOf(isDeferredClose()));
	}
}
