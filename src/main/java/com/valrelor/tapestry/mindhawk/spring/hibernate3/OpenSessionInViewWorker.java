/*
 * Runs on every transformed component class and registers each annotated one's OpenSessionInView
 * settings with the shared filter, keyed by class name.
 */
package com.valrelor.tapestry.mindhawk.spring.hibernate3;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;

/**
 * Class, scanner metadata {@link OpenSessionInView} on component/page classes.
 * @see OpenSessionInViewFilter
 */
public class OpenSessionInViewWorker implements ComponentClassTransformWorker {
	
	private final OpenSessionInViewFilter filter;
	
	public OpenSessionInViewWorker(final OpenSessionInViewFilter filter) {
		this.filter = filter;
	}

	public void transform(ClassTransformation transformation, MutableComponentModel model) {
		OpenSessionInView osv = transformation.getAnnotation(OpenSessionInView.class);
		// Annotated non-page components are registered too, but the filter only looks up page root
		// classes.
		if (osv != null) {
			this.filter.addOpenSessionInView(transformation.getClassName(), osv);
		}
	}

}
