/*
 * Turns throwables into unchecked exceptions, builds NullPointerExceptions with a fixed
 * explanatory suffix, and provides one shared sentinel throwable.
 */
package util;

public final class Errors {
  /**
   * Errors are thrown at once rather than returned. RuntimeExceptions come back as they are, and
   * any other Throwable is wrapped in a new RuntimeException.
   */
  public static RuntimeException wrapOrThrow(Throwable t) {
    if (t instanceof Error) {
      throw (Error) t;
    }
    return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
  }

  public static NullPointerException nullPointer(String message) {
    return new NullPointerException(withNullMessage(message));
  }

  public static String withNullMessage(String message) {
    // String concatenation means a null message yields text that starts with "null".
    return message + " Null values are generally not allowed in 3.x operators and sources.";
  }

  /**
   * A single static instance, reused wherever this field is referenced.
   */
  public static final Throwable NO_FURTHER_EXCEPTIONS = new NoFurtherExceptions();

  static final class NoFurtherExceptions extends Throwable {
    NoFurtherExceptions() {
      super("No further exceptions");
    }
    // Shared marker instance, so no stack trace is captured.
    @Override public Throwable fillInStackTrace() {
      return this;
    }
  }
}
