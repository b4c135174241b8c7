/*
 * Left-hand index listing the device, channel and group entries with single selection. Each row is
 * built from menuItems and the first starts selected. A tap reselects exactly one row and reports
 * its position to the host activity, so positions 0, 1 and 2 line up with DeviceActivity's
 * fragment indices.
 */
package com.hikvision.keyboards.ui.device;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model.Range;
import app.adapter.SettingsIndexAdapter;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceIndexFragment extends Fragment {
    /**
     * Each row is {string resource, drawable resource}; Range receives them in the opposite order.
     */
    private static int[][] menuItems;
    private SettingsIndexAdapter adapter;
    private IndexSelectListener listener;
    private List<Range> items;
    private ListView indexList;

    static {
        int[] deviceMenu = new int[]{R.string.device, R.drawable.menu_device_selector};
        int[] channelMenu = new int[]{R.string.input_channel, R.drawable.menu_channel_selector};
        int[] groupMenu = new int[]{R.string.input_group, R.drawable.menu_group_selector};
        menuItems = new int[][]{deviceMenu, channelMenu, groupMenu};
    }

    private void initIndexList(View rootView) {
        this.items = new ArrayList();
        for (int i = 0; i < menuItems.length; i++) {
            Range item = new Range(menuItems[i][1], menuItems[i][0]);
            // Row 0 starts marked, matching the index 0 that onAttach reports.
            if (i == 0) {
                item.setSelected(true);
            }
            this.items.add(item);
        }
        this.adapter = new SettingsIndexAdapter(getActivity(), items);
        this.indexList = rootView.findViewById(R.id.index_list);
        this.indexList.setAdapter(this.adapter);
        this.indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every other row and marks the tapped one, redraws the list, then notifies
                // the listener.
                for (int i = 0; i < items.size(); i++) {
                    Range item = items.get(i);
                    if (i != position) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                }
                adapter.notifyDataSetChanged();
                listener.onIndexSelected(position);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("DeviceIndexFragment", "in onAttach");
        // The host must implement IndexSelectListener or this cast throws ClassCastException; it
        // then reports index 0 at once, so the device list is shown first.
        listener = (IndexSelectListener) activity;
        listener.onIndexSelected(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container itself, so the index list is
        // looked up inside it and that container is returned.
        View rootView = inflater.inflate(R.layout.fragment_left_index, container, true);
        initIndexList(rootView);
        return rootView;
    }

    public interface IndexSelectListener {
        void onIndexSelected(int index);
    }
}
