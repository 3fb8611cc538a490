// Stand-in for JDAddressSelector (chihane.jdaddressselector): told when the picker's close button is tapped.
package chihane.jdaddressselector;

public interface CloseListener {
    void onClose();
}
