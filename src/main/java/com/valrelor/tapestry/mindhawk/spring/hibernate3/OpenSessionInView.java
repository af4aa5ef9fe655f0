package com.valrelor.tapestry.mindhawk.spring.hibernate3;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Meta data of OpenSessionInView filter.
 */
@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface OpenSessionInView {
	
	/**
	 * The beanName of sessionFactory in Spring context configuration.
	 * If it is not defined/empty, look up session factory from Spring context by the class of session factory. If there
	 * is more than one session factory in the context, an <code>IllegalArgumentException</code> is thrown.
	 * @return
	 */
	public String sessionFactoryBeanName() default "";
	
	/**
	 * Whether use single session per page or not. 
	 * - If it is true, the session will be opened before the rendering of page or processing of component event and 
	 * closed after that.
	 * - If it is false, deferred close is used, see 
	 * org.springframework.orm.hibernate3.SessionFactoryUtils#initDeferredClose(SessionFactory) for details.
	 * Default value is TRUE.
	 * @return
	 */
	public boolean singleSession() default true;
	
	/**
	 * Hibernate flush mode on session.
	 * @return
	 */
	public String flushModel() default "NEVER";
	
	/**
	 * Open session at component event. If true, open Hibernate session before component handling event and 
	 * close it after.
	 * Default value is FALSE.
	 * @return
	 */
	public boolean atEvent() default false;
	
	/**
	 * Open session at page render. If true, open Hibernate session before page rendering and close it after.
	 * Default value is TRUE.
	 * @return
	 */
	public boolean atRender() default true;
}
