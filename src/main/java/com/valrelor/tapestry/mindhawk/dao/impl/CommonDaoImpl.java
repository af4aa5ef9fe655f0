/*
 * Wraps Hibernate persistence calls behind argument checks, so that callers get a DBRuleException
 * or a Defense failure instead of a Hibernate error for a blank query or a null argument. Each HQL
 * method checks its query string first. It then hands the query either to a helper inherited from
 * the support base class or straight to that class's Hibernate template. Count methods build their
 * query by prefixing "select count(*) " to a caller's clause. They run it through the matching
 * query overload and fold the result rows into one int.
 */
package com.valrelor.tapestry.mindhawk.dao.impl;

import com.valrelor.tapestry.mindhawk.dao.AbstractDaoSupport;
import com.valrelor.tapestry.mindhawk.dao.DBRuleException;
import com.valrelor.tapestry.mindhawk.dao.ICommonDao;
import com.valrelor.tapestry.mindhawk.util.Util;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.tapestry5.ioc.internal.util.Defense;
import org.hibernate.type.Type;

public class CommonDaoImpl extends AbstractDaoSupport implements ICommonDao {
	/**
	 * fromAndWhere must start at its from clause: "from Item where owner = :o" becomes "select
	 * count(*) from Item where owner = :o", bound with the single named parameter.
	 */
	public int queryDBCount(String fromAndWhere, String name, Object value) {
		return caculateCount(this.queryDBByHql("select count(*) "+fromAndWhere, name, value));
	}

	public int queryDBCount(String fromAndWhere, String[] names, Object[] values) {
		return caculateCount(this.queryDBByHql("select count(*) "+fromAndWhere, names, values));
	}
	public int queryDBCount(String fromAndWhere) {
		return caculateCount(this.queryDBByHql("select count(*) "+fromAndWhere));
	}
	public int queryDBCount(String fromAndWhere, Map<String, Object> params) {
		return caculateCount(this.queryDBByHql("select count(*) "+fromAndWhere, params));
	}
	@SuppressWarnings({ "unchecked" })
	private int caculateCount(List list){
		if (list.size()==1){
			return ((Long) list.get(0)).intValue();
		}else{
			int count = 0;
			for (int i=0; i<list.size();i++){
				count += ((Long)list.get(i)).intValue();
			}
			return count;
		}
	}
	public void updateDBByHql(String hql) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		this.updateByNamedParam(hql);
	}
	/**
	 * Paged form: start and maxResults are passed through to the inherited find helper, which
	 * limits the rows returned.
	 */
	public List queryDBByHql(String hql, int start, int maxResults) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.find(hql, start, maxResults);
	}
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql, Map<String, Object> params,
			int start, int maxResults) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.findByNamedParam(hql, params, start, maxResults);
	}
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql, String[] names ,Object[] values,
			int start, int maxResults) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.findByNamedParam(hql, names, values, start, maxResults);
	}
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql, Map<String, Object> params){
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.findByNamedParam(hql, params);
	}
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql, String name, Object value) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		// This overload and the two after it call the template directly, without the inherited
		// helpers, and apply no paging.
		return this.getHibernateTemplate().findByNamedParam(hql, name, value);
	}
	
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql, String[] names, Object[] values) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.getHibernateTemplate().findByNamedParam(hql, names, values);
	}
	
	@SuppressWarnings("unchecked")
	public List queryDBByHql(String hql) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.getHibernateTemplate().find(hql);
	}
	public void updateDBObject(Object obj) {
		if (obj == null)
			throw new DBRuleException("obj is null");
		this.getHibernateTemplate().update(obj);
	}
	public Serializable saveDBObject(Object obj) {
		if (obj == null)
			throw new DBRuleException("obj is null");
		// Returns the identifier that Hibernate assigns to the newly saved object.
		return this.getHibernateTemplate().save(obj);
	}
	public void deleteDBObject(Object obj) {
		if (obj == null)
			throw new DBRuleException("obj is null");
		this.getHibernateTemplate().delete(obj);
	}

	/**
	 * Util.isEmpty gates each batch method here and in the two below, so an empty collection
	 * throws instead of doing nothing.
	 */
	public void deleteDBBatch(Collection collection) {
		if (Util.isEmpty(collection))
			throw new DBRuleException("collection is null");
		this.batchDelete(collection);
	}

	public void saveDBBatch(Collection collection) {
		if (Util.isEmpty(collection))
			throw new DBRuleException("collection is null");
		this.batchSave(collection);
	}

	public void updateDBBatch(Collection collection) {
		if (Util.isEmpty(collection))
			throw new DBRuleException("collection is null");
		this.batchUpdate(collection);
	}

	public void updateDBByHql(String hql, String name, Object value) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		this.updateByNamedParam(hql, name, value);
	}

	public List queryDBByHql(String hql, String name, Object value, int start, int maxResults) {
		if (Util.isBlank(hql))
			throw new DBRuleException("hql is null");
		return this.findByNamedParam(hql, name, value, start, maxResults);
	}

	public void updateDBByHql(String hqlString, String[] paramNames, Object[] values) {
		if (Util.isBlank(hqlString))
			throw new DBRuleException("hqlString is null");
		this.updateByNamedParam(hqlString, paramNames, values);
	}

	public void updateDBByHql(String hqlString, Map params) {
		if (Util.isBlank(hqlString))
			throw new DBRuleException("hqlStringis null");
		this.updateByNamedParam(hqlString, params);
	}

	/**
	 * types gives a Hibernate type for each bound value, matched by index with paramNames and
	 * values.
	 */
	public void updateDBByHql(String hqlString, String[] paramNames, Object[] values, Type[] types) {
		if (Util.isBlank(hqlString))
			throw new DBRuleException("hqlStringis null");
		this.updateByNamedParam(hqlString, paramNames, values, types);
	}

	
	public Object queryDBLoad(Class clazz, Serializable id) {
		// Defense.notNull fails at once on a null class or id, before the template is called.
		Defense.notNull(clazz, "clazz");
		Defense.notNull(id, "id");
		// get returns null when no row has this id, so callers must check the result.
		return this.getHibernateTemplate().get(clazz, id);
	}

	/**
	 * Same lookup, but the entity is named by a string instead of a Class.
	 */
	public Object queryDBLoad(String clazz, Serializable id) {
		Defense.notNull(clazz, "clazz");
		Defense.notNull(id, "id");
		return this.getHibernateTemplate().get(clazz, id);
	}
}
