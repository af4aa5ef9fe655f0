/*
 * Sets each component field annotated with InjectSpringBean to the Spring bean named by the
 * annotation. This happens once per transformed component class, so all instances of that class
 * share the one bean object fetched at transform time.
 */
package com.valrelor.tapestry.mindhawk.spring;

import java.util.List;

import org.apache.tapestry5.model.MutableComponentModel;
import org.apache.tapestry5.services.ClassTransformation;
import org.apache.tapestry5.services.ComponentClassTransformWorker;
import org.springframework.context.ApplicationContext;

/**
 * Class, Worker inject spring beans marked with annotation <code>InjectSpringBean</code>.
 * @see InjectSpringBean
 *
 */
public class InjectSpringBeanWorker implements ComponentClassTransformWorker {
	
	private ApplicationContext appContext;
	
	public InjectSpringBeanWorker(ApplicationContext context) {
		this.appContext = context;
	}

	public void transform(ClassTransformation transformation,
			MutableComponentModel model) {
		List<String> names = transformation.findFieldsWithAnnotation(InjectSpringBean.class);
		if (names.isEmpty()) {
			return;
		}
		
		for (String name : names) {
			InjectSpringBean annotation = transformation.getFieldAnnotation(name, InjectSpringBean.class);
			String typeName = transformation.getFieldType(name);
			try {
				// Only checks that the field's declared type resolves by name; an unresolvable
				// type aborts the transformation with IllegalArgumentException.
				Class.forName(typeName);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(new StringBuilder()
					.append("Unknown type ")
					.append(typeName).toString());
			}
			Object bean = this.appContext.getBean(annotation.value());
			transformation.injectField(name, bean);
			// Claiming the field stops other workers from also processing it.
			transformation.claimField(name, annotation);
		}
	}

}
