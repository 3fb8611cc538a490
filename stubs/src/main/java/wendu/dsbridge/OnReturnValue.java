// Stand-in for DSBridge (wendu.dsbridge): receives what a JavaScript function called from native returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
