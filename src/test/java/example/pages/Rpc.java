/*
 * Event handlers that BaseService runs by name on remote calls. The add and count events go
 * through the commonDao bean.
 */
package example.pages;

import com.valrelor.tapestry.mindhawk.base.BaseService;
import com.valrelor.tapestry.mindhawk.dao.ICommonDao;
import com.valrelor.tapestry.mindhawk.spring.InjectSpringBean;

import example.entities.Item;

/**
 * Remote events: IServerInvoker.invoke(".../rpc", "add", "pen") runs onAdd("pen").
 */
public class Rpc extends BaseService {

	@InjectSpringBean("commonDao")
	private ICommonDao commonDao;

	Object onAdd(String name) {
		// The generated id is what the remote caller receives.
		return commonDao.saveDBObject(new Item(name));
	}

	/**
	 * Counts the rows with exactly this name.
	 */
	int onCount(String name) {
		return commonDao.queryDBCount("from Item i where i.name = :name", "name", name);
	}

	void onFail(String message) {
		// RemoteEventTest expects this exception's class, message and trace to reach the caller.
		throw new IllegalStateException(message);
	}
}
