package bluz.manager;

/**
 * 
 * Listener to monitor the ready state of Manager
 *
 */
public interface ReadyListener {
	/**
	 * Invoked when the Manager is established.
	 */
	void onReady();
}
