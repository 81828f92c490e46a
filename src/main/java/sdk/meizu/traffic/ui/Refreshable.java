/*
 * Declares a single refresh call, implemented by both seller activities.
 */
package sdk.meizu.traffic.ui;

public interface Refreshable {
	public void refresh();
}
