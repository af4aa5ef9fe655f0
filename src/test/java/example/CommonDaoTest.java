/*
 * Runs ICommonDao against the commonDao Spring bean of the shared example server, over its Item
 * table. The database is shared with the other example tests, so each test saves rows with names
 * of its own and counts only those names.
 */
package example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.valrelor.tapestry.mindhawk.dao.DBRuleException;
import com.valrelor.tapestry.mindhawk.dao.ICommonDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

import example.entities.Item;

/**
 * The example's commonDao bean, over its SessionFactory over the HsqlDriver DataSource.
 */
public class CommonDaoTest {

	private ICommonDao dao;

	@Before
	public void setUp() throws Exception {
		// registry() starts the shared server on its first call. The Spring context is then taken
		// from the Tapestry registry.
		dao = ExampleServer.registry().getService(ApplicationContext.class).getBean("commonDao", ICommonDao.class);
	}

	private List<Item> saveBatch(String... names) {
		List<Item> items = new ArrayList<Item>();
		for (String name : names)
			items.add(new Item(name));
		// The same Item objects are returned, so later update and delete calls act on the saved
		// rows.
		dao.saveDBBatch(items);
		return items;
	}

	private List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items)
			names.add(((Item) item).getName());
		return names;
	}

	@Test
	public void savesUpdatesAndDeletesOneObjectOrABatch() {
		Serializable id = dao.saveDBObject(new Item("one"));
		// The object is loaded by Class here and by entity name two lines below.
		Item item = (Item) dao.queryDBLoad(Item.class, id);
		item.setName("one renamed");
		dao.updateDBObject(item);
		assertEquals("one renamed", ((Item) dao.queryDBLoad("example.entities.Item", id)).getName());
		dao.deleteDBObject(item);
		// A deleted id is expected to give null, not an exception.
		assertNull(dao.queryDBLoad(Item.class, id));

		List<Item> batch = saveBatch("batch", "batch", "batch");
		// Three rows may share one name, so names are not unique.
		assertEquals(3, dao.queryDBCount("from Item i where i.name = :name", "name", "batch"));
		for (Item each : batch)
			each.setName("batch renamed");
		dao.updateDBBatch(batch);
		assertEquals(3, dao.queryDBCount("from Item i where i.name = :name", "name", "batch renamed"));
		dao.deleteDBBatch(batch);
		// The like pattern also covers "batch renamed", so both names are shown to be gone.
		assertEquals(0, dao.queryDBCount("from Item i where i.name like 'batch%'"));
	}

	@Test
	public void queriesAndCountsTakeNamedParametersInEveryFormWithPaging() {
		// The expected orders rely on ids growing in save order, since the queries sort by id.
		saveBatch("q1", "q2", "q3", "q4", "q2");
		String[] wanted = { "q1", "q2", "q4" };
		String all = "from Item i where i.name like 'q%' order by i.id";
		String hql = "from Item i where i.name in (:names) and i.name <> :not order by i.id";
		String[] names = { "names", "not" };
		// The array form passes a String[], which is bound as a list, while the map form passes a
		// List; both bind the same parameter list.
		Object[] values = { wanted, "q4" };
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("names", Arrays.asList(wanted));
		params.put("not", "q4");

		assertEquals(Arrays.asList("q1", "q2", "q3", "q4", "q2"), names(dao.queryDBByHql(all)));
		// Of the five rows q1, q2, q3, q4, q2, start 1 and limit 2 give q2 and q3.
		assertEquals(Arrays.asList("q2", "q3"), names(dao.queryDBByHql(all, 1, 2)));
		assertEquals(Arrays.asList("q2", "q2"), names(dao.queryDBByHql("from Item i where i.name = :n", "n", "q2")));
		// There are two q2 rows; start 1 skips the first, leaving one.
		assertEquals(Arrays.asList("q2"), names(dao.queryDBByHql("from Item i where i.name = :n", "n", "q2", 1, 5)));
		// in (q1, q2, q4) without q4 leaves q1 and the two q2 rows.
		assertEquals(Arrays.asList("q1", "q2", "q2"), names(dao.queryDBByHql(hql, names, values)));
		assertEquals(Arrays.asList("q2", "q2"), names(dao.queryDBByHql(hql, names, values, 1, 2)));
		assertEquals(Arrays.asList("q1", "q2", "q2"), names(dao.queryDBByHql(hql, params)));
		assertEquals(Arrays.asList("q1"), names(dao.queryDBByHql(hql, params, 0, 1)));

		assertEquals(5, dao.queryDBCount("from Item i where i.name like 'q%'"));
		assertEquals(2, dao.queryDBCount("from Item i where i.name = :n", "n", "q2"));
		// Three rows match: q1 and two q2. The grouped form below counts 1 for q1 and 2 for q2.
		assertEquals(3, dao.queryDBCount("from Item i where i.name in (:names) and i.name <> :not", names, values));
		// one row per name, summed
		assertEquals(3, dao.queryDBCount("from Item i where i.name in (:names) and i.name <> :not group by i.name", params));
	}

	@Test
	public void updatesTakeNamedParametersInEveryForm() {
		saveBatch("u1", "u2", "u3", "u4");
		// Each form of updateDBByHql renames one of the four rows, so all four end with b.
		dao.updateDBByHql("update Item set name = 'u1b' where name = 'u1'");
		dao.updateDBByHql("update Item set name = 'u2b' where name = :n", "n", "u2");
		dao.updateDBByHql("update Item set name = :to where name = :n", new String[] { "to", "n" }, new Object[] { "u3b", "u3" });
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("to", "u4b");
		params.put("n", "u4");
		dao.updateDBByHql("update Item set name = :to where name = :n", params);
		// In like, _ matches exactly one character, so u1b through u4b all match.
		assertEquals(4, dao.queryDBCount("from Item i where i.name like 'u_b'"));
		// The String[] is bound as a list with STRING for each element, which renames u1b and u2b
		// to u.
		dao.updateDBByHql("update Item set name = :to where name in (:n)", new String[] { "to", "n" },
				new Object[] { "u", new String[] { "u1b", "u2b" } }, new Type[] { StandardBasicTypes.STRING, StandardBasicTypes.STRING });
		assertEquals(2, dao.queryDBCount("from Item i where i.name = 'u'"));
	}

	@Test
	public void blankHqlNullObjectsAndEmptyCollectionsAreRefused() {
		final List<Object> empty = Collections.emptyList();
		// Each of these calls, including null HQL given as a query, is expected to throw
		// DBRuleException.
		Runnable[] refused = {
			() -> dao.queryDBByHql(" "), () -> dao.queryDBByHql(null, 0, 1), () -> dao.queryDBByHql("", "n", "v"),
			() -> dao.updateDBByHql(" "), () -> dao.updateDBByHql("", new HashMap<String, Object>()),
			() -> dao.saveDBObject(null), () -> dao.updateDBObject(null), () -> dao.deleteDBObject(null),
			() -> dao.saveDBBatch(empty), () -> dao.updateDBBatch(null), () -> dao.deleteDBBatch(empty) };
		for (Runnable call : refused) {
			try {
				call.run();
				fail();
			} catch (DBRuleException expected) {
			}
		}
		// A null class or a null id throws IllegalArgumentException instead of DBRuleException.
		try {
			dao.queryDBLoad((Class<?>) null, 1L);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			dao.queryDBLoad(Item.class, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
