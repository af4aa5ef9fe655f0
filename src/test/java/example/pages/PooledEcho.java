package example.pages;

/**
 * The same answer as Echo, worked out on the thread pool.
 */
public class PooledEcho extends Echo {

	@Override
	public boolean isLocalThreadModel() {
		return false;
	}
}
