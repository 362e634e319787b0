package javax.microedition.io;

import java.io.IOException;

/**
 * Thrown when the target of a connection or URL cannot be reached.
 */
public class ConnectionNotFoundException extends IOException {

	public ConnectionNotFoundException(String message) {
		super(message);
	}
}
