// Stand-in for JDAddressSelector (chihane.jdaddressselector): one region of the address picker, with its
// administrative division code.
package chihane.jdaddressselector.model;

public class Province {
    public String adcode;
    public String name;

    public Province(String adcode, String name) {
        this.adcode = adcode;
        this.name = name;
    }
}
