// Stand-in for JDAddressSelector (chihane.jdaddressselector): told of the picked region; city and county
// are null where the level above has none.
package chihane.jdaddressselector;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;

public interface OnAddressSelectedListener {
    void onAddressSelected(Province province, City city, County county);
}
