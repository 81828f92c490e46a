/*
 * Stand-in for the vendor's support UI library's DismissCallbacks (outside code): the listener a
 * dismissable popup reports to.
 */
package flyme.support.v7.app;

public interface DismissCallbacks {

    interface OnDismissedListener {
        void onDismissed();

        void onDismissed(boolean byUser);
    }
}
