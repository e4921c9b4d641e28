/*
 * Single-method listener that receives a message string once an operation ends.
 */
package bratelin.core.callback;

public interface FinishedCallback {
	void onFinshed(String msg);
}
