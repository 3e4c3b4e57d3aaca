/*
 * A one-method callback that hands a single value of type T back.
 */
package callbacks;

public interface ResultCallback<T> {
    void onResult(T t);
}
