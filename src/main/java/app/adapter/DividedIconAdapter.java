/*
 * Shows each integer in the list as a split-screen icon chosen by that count. The
 * count-to-drawable map is built on the first lookup and kept for later binds. A count with no
 * entry falls back to the single-pane icon.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DividedIconAdapter extends BaseListAdapter<Integer> {
    /**
     * Null until the first getDividedIcon call, which fills it once.
     */
    private Map<Integer, Integer> resourceByCount = null;

    public DividedIconAdapter(Context context, List<Integer> list, int i) {
        super(context, list, i);
    }

    /**
     * Example: 9 maps to the nine-pane selector, while 3 has no key and gets the single-pane
     * selector.
     */
    private int getDividedIcon(int i) {
        if (this.resourceByCount == null) {
            initDividedIcons();
        }
        // containsKey guards the unboxing, because get on a missing key would return null and
        // intValue would throw.
        return this.resourceByCount.containsKey(i) ? this.resourceByCount.get(i).intValue() : R.drawable.pop_divided_1_selector;
    }

    private void initDividedIcons() {
        this.resourceByCount = new HashMap();
        this.resourceByCount.put(Integer.valueOf(1), Integer.valueOf(R.drawable.pop_divided_1_selector));
        this.resourceByCount.put(Integer.valueOf(2), Integer.valueOf(R.drawable.pop_divided_2_selector));
        this.resourceByCount.put(Integer.valueOf(4), Integer.valueOf(R.drawable.pop_divided_4_selector));
        this.resourceByCount.put(Integer.valueOf(6), Integer.valueOf(R.drawable.pop_divided_6_selector));
        this.resourceByCount.put(Integer.valueOf(8), Integer.valueOf(R.drawable.pop_divided_8_selector));
        this.resourceByCount.put(Integer.valueOf(9), Integer.valueOf(R.drawable.pop_divided_9_selector));
        this.resourceByCount.put(Integer.valueOf(12), Integer.valueOf(R.drawable.pop_divided_12_selector));
        this.resourceByCount.put(Integer.valueOf(16), Integer.valueOf(R.drawable.pop_divided_16_selector));
        this.resourceByCount.put(Integer.valueOf(25), Integer.valueOf(R.drawable.pop_divided_25_selector));
        this.resourceByCount.put(Integer.valueOf(32), Integer.valueOf(R.drawable.pop_divided_32_selector));
        this.resourceByCount.put(Integer.valueOf(36), Integer.valueOf(R.drawable.pop_divided_36_selector));
        this.resourceByCount.put(Integer.valueOf(49), Integer.valueOf(R.drawable.pop_divided_49_selector));
        this.resourceByCount.put(Integer.valueOf(64), Integer.valueOf(R.drawable.pop_divided_64_selector));
    }

    @Override
    public void convert(ViewHolder viewHolder, Integer num, int i) {
        // Each row is a single image, set from the boxed count in the list.
        viewHolder.setImageResource(R.id.divide_img, getDividedIcon(num.intValue()));
    }
}
