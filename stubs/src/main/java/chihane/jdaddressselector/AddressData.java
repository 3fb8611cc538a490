// Stand-in for JDAddressSelector (chihane.jdaddressselector): the regions the picker offers, a part of the
// national division codes (GB/T 2260): province, city and county lines, each under the one above.
package chihane.jdaddressselector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class AddressData {
    /**
     * Holds only a few provinces, with some of their cities and districts; the library's picker
     * offers every region of the country.
     */
    private static final String DATA =
            "P110000北京市;C110100北京市;D110101东城区;D110102西城区;D110105朝阳区;D110106丰台区;D110107石景山区;D110108海淀区;"
                    + "P120000天津市;C120100天津市;D120101和平区;D120102河东区;D120103河西区;D120104南开区;"
                    + "P310000上海市;C310100上海市;D310101黄浦区;D310104徐汇区;D310105长宁区;D310106静安区;D310107普陀区;D310109虹口区;D310110杨浦区;D310115浦东新区;"
                    + "P320000江苏省;C320100南京市;D320102玄武区;D320104秦淮区;D320106鼓楼区;C320500苏州市;D320506吴中区;D320508姑苏区;"
                    + "P330000浙江省;C330100杭州市;D330102上城区;D330105拱墅区;D330106西湖区;D330108滨江区;"
                    + "P420000湖北省;C420100武汉市;D420102江岸区;D420106武昌区;D420111洪山区;"
                    + "P440000广东省;C440100广州市;D440103荔湾区;D440104越秀区;D440105海珠区;D440106天河区;D440111白云区;"
                    + "C440300深圳市;D440303罗湖区;D440304福田区;D440305南山区;D440306宝安区;D440307龙岗区;"
                    + "P500000重庆市;C500100重庆市;D500103渝中区;D500105江北区;D500106沙坪坝区;D500107九龙坡区;D500108南岸区;"
                    + "P510000四川省;C510100成都市;D510104锦江区;D510105青羊区;D510107武侯区";

    /** Code and name of each region, with its sub-regions. */
    static final class Node {
        final String code;
        final String name;
        final List<Node> children = new ArrayList<>();
        Node parent;

        Node(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    static final List<Node> PROVINCES = new ArrayList<>();
    static final Map<String, Node> BY_CODE = new LinkedHashMap<>();

    static {
        Node province = null, city = null;
        for (String entry : DATA.split(";")) {
            Node node = new Node(entry.substring(1, 7), entry.substring(7));
            BY_CODE.put(node.code, node);
            switch (entry.charAt(0)) {
                case 'P':
                    province = node;
                    PROVINCES.add(node);
                    break;
                case 'C':
                    city = node;
                    node.parent = province;
                    province.children.add(node);
                    break;
                default:
                    node.parent = city;
                    city.children.add(node);
            }
        }
    }

    private AddressData() {
    }
}
