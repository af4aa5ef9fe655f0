package example.pages;

import com.valrelor.tapestry.mindhawk.spring.InjectSpringBean;
import com.valrelor.tapestry.mindhawk.spring.hibernate3.OpenSessionInView;

import org.hibernate.SessionFactory;

/**
 * Reads through the current session while it renders, which only the open session in view binds.
 */
@OpenSessionInView
public class Index {

	@InjectSpringBean("sessionFactory")
	private SessionFactory sessionFactory;

	public Object getCount() {
		return sessionFactory.getCurrentSession().createQuery("select count(*) from Item").uniqueResult();
	}
}
