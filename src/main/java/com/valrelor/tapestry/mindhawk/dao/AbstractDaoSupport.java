/*
 * Every query and update runs through one of two core overloads, each executing a callback on the
 * session of the HibernateTemplate. The other overloads only reshape their arguments into parallel
 * arrays of names and values. createQuery binds those arrays by index, so names, values and any
 * types must line up position by position. Batch save and batch update call the template once per
 * entity, while batch delete hands the whole collection to deleteAll.
 */
package com.valrelor.tapestry.mindhawk.dao;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.type.Type;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Base class of DAOs: HQL queries and updates with named parameters and paging, and batch
 * operations, run through the <code>HibernateTemplate</code>.
 */
@SuppressWarnings("rawtypes")
public abstract class AbstractDaoSupport extends HibernateDaoSupport {

	protected List find(String hql, int start, int maxResults) {
		// Empty arrays bind nothing, so the HQL must not contain any named parameter.
		return findByNamedParam(hql, new String[0], new Object[0], start, maxResults);
	}

	protected List findByNamedParam(String hql, Map<String, ?> params) {
		// A start of 0 and a limit of -1 return every row.
		return findByNamedParam(hql, params, 0, -1);
	}

	protected List findByNamedParam(String hql, Map<String, ?> params, int start, int maxResults) {
		// This relies on keySet and values iterating in the same order, as they do for the JDK's
		// maps, so that index i of both arrays belongs to one entry.
		return findByNamedParam(hql, params.keySet().toArray(new String[0]), params.values().toArray(), start, maxResults);
	}

	protected List findByNamedParam(String hql, String name, Object value, int start, int maxResults) {
		return findByNamedParam(hql, new String[] { name }, new Object[] { value }, start, maxResults);
	}

	/**
	 * @param start first row, from 0
	 * @param maxResults most rows returned; a negative value means no limit
	 */
	protected List findByNamedParam(final String hql, final String[] names, final Object[] values,
			final int start, final int maxResults) {
		return getHibernateTemplate().execute(new HibernateCallback<List>() {
			public List doInHibernate(Session session) throws HibernateException, SQLException {
				// With null types, each value is bound without an explicit Hibernate type.
				Query query = createQuery(session, hql, names, values, null);
				// For example, start 1 with maxResults 2 over five rows returns the second and
				// third rows.
				query.setFirstResult(start);
				if (maxResults >= 0)
					query.setMaxResults(maxResults);
				return query.list();
			}
		});
	}

	protected int updateByNamedParam(String hql) {
		return updateByNamedParam(hql, new String[0], new Object[0]);
	}

	protected int updateByNamedParam(String hql, String name, Object value) {
		return updateByNamedParam(hql, new String[] { name }, new Object[] { value });
	}

	protected int updateByNamedParam(String hql, Map<String, ?> params) {
		return updateByNamedParam(hql, params.keySet().toArray(new String[0]), params.values().toArray());
	}

	protected int updateByNamedParam(String hql, String[] names, Object[] values) {
		return updateByNamedParam(hql, names, values, null);
	}

	protected int updateByNamedParam(final String hql, final String[] names, final Object[] values,
			final Type[] types) {
		return getHibernateTemplate().execute(new HibernateCallback<Integer>() {
			public Integer doInHibernate(Session session) throws HibernateException, SQLException {
				// executeUpdate returns the number of rows changed, which the template passes back
				// as an Integer.
				return createQuery(session, hql, names, values, types).executeUpdate();
			}
		});
	}

	protected void batchSave(Collection collection) {
		// Each entity is saved by its own template call, in the order the collection iterates.
		for (Object entity : collection)
			getHibernateTemplate().save(entity);
	}

	protected void batchUpdate(Collection collection) {
		for (Object entity : collection)
			getHibernateTemplate().update(entity);
	}

	protected void batchDelete(Collection collection) {
		getHibernateTemplate().deleteAll(collection);
	}

	/**
	 * Binds each value to its named parameter: a collection or an array as a parameter list,
	 * with its type when types are given.
	 */
	private Query createQuery(Session session, String hql, String[] names, Object[] values, Type[] types) {
		Query query = session.createQuery(hql);
		for (int i = 0; i < names.length; i++) {
			// When types is not null, it and values must be at least as long as names, or indexing
			// fails.
			Type type = types == null ? null : types[i];
			// An Object[] is wrapped as a List so that arrays and collections are both bound as
			// parameter lists. A primitive array such as int[] is not an Object[] and is bound as
			// a single value.
			Object value = values[i] instanceof Object[] ? Arrays.asList((Object[]) values[i]) : values[i];
			if (value instanceof Collection) {
				// When a type is given, every element of the list is bound with that one type.
				if (type == null)
					query.setParameterList(names[i], (Collection) value);
				else
					query.setParameterList(names[i], (Collection) value, type);
			} else if (type == null) {
				query.setParameter(names[i], value);
			} else {
				query.setParameter(names[i], value, type);
			}
		}
		return query;
	}
}
