/*
 * Declares the common DAO operations: counts, HQL queries with paging, HQL updates, saving,
 * updating and deleting one object or a batch, and loading by class or by entity name. Named
 * parameters come in four forms: none, one name and value, parallel arrays, or a map.
 * CommonDaoTest expects blank HQL, null objects and null or empty collections to throw
 * DBRuleException.
 */
package com.valrelor.tapestry.mindhawk.dao;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

/**
 * Interface.
 * Common database operations through Hibernate; rule violations throw <code>DBRuleException</code>.
 */
@SuppressWarnings("rawtypes")
public interface ICommonDao {

	/**
	 * The argument is only the from-and-where part of an HQL query. CommonDaoTest expects the
	 * counts of a grouped query to be summed.
	 */
	int queryDBCount(String fromAndWhere);

	int queryDBCount(String fromAndWhere, String name, Object value);

	int queryDBCount(String fromAndWhere, String[] names, Object[] values);

	int queryDBCount(String fromAndWhere, Map<String, Object> params);

	List queryDBByHql(String hql);

	List queryDBByHql(String hql, int start, int maxResults);

	List queryDBByHql(String hql, String name, Object value);

	List queryDBByHql(String hql, String name, Object value, int start, int maxResults);

	List queryDBByHql(String hql, String[] names, Object[] values);

	List queryDBByHql(String hql, String[] names, Object[] values, int start, int maxResults);

	List queryDBByHql(String hql, Map<String, Object> params);

	List queryDBByHql(String hql, Map<String, Object> params, int start, int maxResults);

	void updateDBByHql(String hql);

	void updateDBByHql(String hql, String name, Object value);

	void updateDBByHql(String hqlString, String[] paramNames, Object[] values);

	void updateDBByHql(String hqlString, Map params);

	void updateDBByHql(String hqlString, String[] paramNames, Object[] values, Type[] types);

	/**
	 * Returns the identifier Hibernate generated for the saved object.
	 */
	Serializable saveDBObject(Object obj);

	void updateDBObject(Object obj);

	void deleteDBObject(Object obj);

	void saveDBBatch(Collection collection);

	void updateDBBatch(Collection collection);

	void deleteDBBatch(Collection collection);

	/**
	 * CommonDaoTest expects null for an id that no row has, and IllegalArgumentException for a
	 * null class or a null id.
	 */
	Object queryDBLoad(Class clazz, Serializable id);

	Object queryDBLoad(String clazz, Serializable id);
}
