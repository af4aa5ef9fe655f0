package com.valrelor.tapestry.mindhawk.dao;

/**
 * Exception, thrown when a database operation breaks a rule before it reaches Hibernate.
 */
public class DBRuleException extends RuntimeException {
	
	private static final long serialVersionUID = -201002101010L;

	public DBRuleException(String message) {
		super(message);
	}
}
