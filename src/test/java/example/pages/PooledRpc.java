package example.pages;

/**
 * The same events as Rpc, handled on the thread pool.
 */
public class PooledRpc extends Rpc {

	@Override
	public boolean isLocalThreadModel() {
		return false;
	}
}
