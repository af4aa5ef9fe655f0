package com.valrelor.tapestry.mindhawk.spring;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Mark field or parameter in page class or component class as spring bean injecting point.
 */
@Target(value={ElementType.PARAMETER,ElementType.FIELD})
@Retention(value=RetentionPolicy.RUNTIME)
@Documented
public @interface InjectSpringBean {

	/**
	 * Bean name configured in spring context xml file.
	 * @return
	 */
	String value();

}
