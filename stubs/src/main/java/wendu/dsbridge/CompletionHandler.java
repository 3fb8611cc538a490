// Stand-in for DSBridge (wendu.dsbridge): hands the result of an asynchronous native method back to the
// JavaScript caller.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    /** Completes without a value. */
    default void complete() { complete(null); }
}
