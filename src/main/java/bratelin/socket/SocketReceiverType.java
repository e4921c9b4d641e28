/*
 * Declares a public class with no fields or methods.
 */
package bratelin.socket;

public class SocketReceiverType {
}
