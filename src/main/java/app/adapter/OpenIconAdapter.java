/*
 * Fills itself with a fixed list of window-open counts and shows each one as its matching icon.
 * The constructor sets the items and then builds the count-to-drawable map, so the map is ready
 * before any row is bound. Every count in the list has a map key, which means the fallback icon
 * only covers counts passed in some other way.
 */
package app.adapter;

import android.content.Context;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenIconAdapter extends BaseListAdapter<Integer> {
    private Map<Integer, Integer> resourceByCount;

    public OpenIconAdapter(Context context, int i) {
        super(context, i);
        // Replaces the base class item list with the fixed counts instead of taking a list from
        // the caller.
        this.items = buildCountList();
        initResourceMap();
    }

    private int getOpenIcon(int i) {
        // Any count without a key falls back to the single-window selector, for example 3 gives
        // the one-window icon.
        return this.resourceByCount.containsKey(Integer.valueOf(i)) ? this.resourceByCount.get(Integer.valueOf(i)).intValue() : R.drawable.pop_open_1_selector;
    }

    /**
     * Holds twelve counts in display order. The map below has exactly these twelve keys, so both
     * lists must change together.
     */
    private List<Integer> buildCountList() {
        List<Integer> arrayList = new ArrayList();
        arrayList.add(Integer.valueOf(1));
        arrayList.add(Integer.valueOf(2));
        arrayList.add(Integer.valueOf(4));
        arrayList.add(Integer.valueOf(6));
        arrayList.add(Integer.valueOf(8));
        arrayList.add(Integer.valueOf(9));
        arrayList.add(Integer.valueOf(12));
        arrayList.add(Integer.valueOf(16));
        arrayList.add(Integer.valueOf(25));
        arrayList.add(Integer.valueOf(36));
        arrayList.add(Integer.valueOf(49));
        arrayList.add(Integer.valueOf(64));
        return arrayList;
    }

    private void initResourceMap() {
        this.resourceByCount = new HashMap();
        this.resourceByCount.put(Integer.valueOf(1), Integer.valueOf(R.drawable.pop_open_1_selector));
        this.resourceByCount.put(Integer.valueOf(2), Integer.valueOf(R.drawable.pop_open_2_selector));
        this.resourceByCount.put(Integer.valueOf(4), Integer.valueOf(R.drawable.pop_open_4_selector));
        this.resourceByCount.put(Integer.valueOf(6), Integer.valueOf(R.drawable.pop_open_6_selector));
        this.resourceByCount.put(Integer.valueOf(8), Integer.valueOf(R.drawable.pop_open_8_selector));
        this.resourceByCount.put(Integer.valueOf(9), Integer.valueOf(R.drawable.pop_open_9_selector));
        this.resourceByCount.put(Integer.valueOf(12), Integer.valueOf(R.drawable.pop_open_12_selector));
        this.resourceByCount.put(Integer.valueOf(16), Integer.valueOf(R.drawable.pop_open_16_selector));
        this.resourceByCount.put(Integer.valueOf(25), Integer.valueOf(R.drawable.pop_open_25_selector));
        this.resourceByCount.put(Integer.valueOf(36), Integer.valueOf(R.drawable.pop_open_36_selector));
        this.resourceByCount.put(Integer.valueOf(49), Integer.valueOf(R.drawable.pop_open_49_selector));
        this.resourceByCount.put(Integer.valueOf(64), Integer.valueOf(R.drawable.pop_open_64_selector));
    }

    @Override
    public void convert(ViewHolder viewHolder, Integer num, int i) {
        // Uses the same image view id as the split-screen icon row.
        viewHolder.setImageResource(R.id.divide_img, getOpenIcon(num.intValue()));
    }
}
