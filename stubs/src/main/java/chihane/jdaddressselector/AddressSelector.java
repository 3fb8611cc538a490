// Stand-in for JDAddressSelector (chihane.jdaddressselector): a three-step region picker. Its view shows a
// title with a close button, tabs of the regions picked so far (a tap goes back to that level) and the list of
// the current level; picking a county (or a region with no level below) reports the whole address.
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;

public class AddressSelector {
    private final Context context;
    private final LinearLayout view;
    private final LinearLayout tabs;
    private final ListView list;
    private CloseListener closeListener;
    private OnAddressSelectedListener listener;
    /** The picked regions, province first. */
    private final List<AddressData.Node> picked = new ArrayList<>();
    /**
     * The regions always come from the fixed AddressData table, because this stub takes no address
     * provider; the library's selector can load its regions through one.
     */
    private List<AddressData.Node> shown = AddressData.PROVINCES;

    public AddressSelector(Context context) {
        this.context = context;
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        header.setPadding(pad, pad, pad, pad);
        TextView title = text("所在地区", 16);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text("关闭", 14);
        close.setOnClickListener(v -> {
            if (closeListener != null) closeListener.onClose();
        });
        header.addView(close);
        view.addView(header);
        tabs = new LinearLayout(context);
        tabs.setPadding(pad, 0, pad, pad);
        view.addView(tabs);
        list = new ListView(context);
        view.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        list.setOnItemClickListener((parent, item, position, id) -> pick(shown.get(position)));
        refresh();
    }

    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private TextView text(String s, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    public View getView() {
        return view;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /** Opens on the county with this code (the name is shown when the code is unknown to the picker). */
    public void setDef(int countyCode, String countyName) {
        picked.clear();
        AddressData.Node county = AddressData.BY_CODE.get(String.valueOf(countyCode));
        if (county != null && county.parent != null && county.parent.parent != null) {
            picked.add(county.parent.parent);
            picked.add(county.parent);
            picked.add(county);
            shown = county.parent.children;
        } else {
            shown = AddressData.PROVINCES;
        }
        refresh();
    }

    private void pick(AddressData.Node node) {
        int level = levelOf(node);
        while (picked.size() > level) picked.remove(picked.size() - 1);
        picked.add(node);
        if (!node.children.isEmpty()) {
            shown = node.children;
            refresh();
            return;
        }
        refresh();
        if (listener == null) return;
        AddressData.Node p = picked.get(0);
        AddressData.Node c = picked.size() > 1 ? picked.get(1) : null;
        AddressData.Node d = picked.size() > 2 ? picked.get(2) : null;
        listener.onAddressSelected(new Province(p.code, p.name),
                c == null ? null : new City(c.code, c.name),
                d == null ? null : new County(d.code, d.name));
    }

    private static int levelOf(AddressData.Node node) {
        int level = 0;
        for (AddressData.Node n = node.parent; n != null; n = n.parent) level++;
        return level;
    }

    private void refresh() {
        tabs.removeAllViews();
        for (int i = 0; i < picked.size(); i++) {
            final AddressData.Node node = picked.get(i);
            TextView tab = text(node.name, 14);
            tab.setPadding(0, 0, dp(16), 0);
            tab.setOnClickListener(v -> {
                shown = node.parent == null ? AddressData.PROVINCES : node.parent.children;
                refresh();
            });
            tabs.addView(tab);
        }
        TextView hint = text("请选择", 14);
        hint.setTextColor(Color.parseColor("#E53935"));
        tabs.addView(hint);
        List<String> names = new ArrayList<>();
        for (AddressData.Node node : shown) names.add(node.name);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
    }
}
