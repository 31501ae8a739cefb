/*
 * Unchecked application exception, thrown with or without a detail message.
 */
package app.errors;

public final class AppException extends RuntimeException {
	
	public AppException() { }
	
	public AppException(final String detailMessage) {
		super(detailMessage);
	}
	
}
