/*
 * Left-hand menu of the settings screen. onCreate fills a table of title string id and icon
 * drawable id pairs, and onCreateView turns each pair into a selectable list row. A row click, or
 * dispatcher event 3 or 5, marks one row selected and passes its title id to the host activity,
 * which must implement OnIndexSelectedListener. The dispatcher subscriptions are held only between
 * onResume and onPause.
 */
package com.hikvision.keyboards.ui.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.SettingsIndexAdapter;
import app.model.Range;
import app.util.EventDispatcher;

import com.hikvision.keyboards.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SetIndexFragment extends Fragment {

    /**
     * Static, so it is shared by all instances and rebuilt in each onCreate. Column 0 is the title
     * string id, column 1 is the icon, and row order is menu order.
     */
    private static int[][] menuItems;
    private ListView indexList;
    private SettingsIndexAdapter adapter;
    private List<Range> items;
    private OnIndexSelectedListener listener;

    private void initIndexList(View rootView) {
        items = new ArrayList<>();
        for (int i = 0; i < menuItems.length; i++) {
            // The icon goes first and the title second; the code below relies on getEnd returning
            // that title id.
            Range item = new Range(menuItems[i][1], menuItems[i][0]);
            // The first row, Ethernet, starts selected, matching the 0 that onAttach sends, which
            // SetActivity shows as Ethernet.
            if (i == 0) {
                item.setSelected(true);
            }
            items.add(item);
        }


        adapter = new SettingsIndexAdapter(getActivity(), items);

        indexList = rootView.findViewById(R.id.index_list);
        indexList.setAdapter(adapter);

        indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Exactly one row stays selected: the clicked one.
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setSelected(i == position);
                }
                adapter.notifyDataSetChanged();
                // Example: a tap on row 2 reports R.string.set_lan, so SetActivity shows the
                // language page.
                listener.onIndexSelected(items.get(position).getEnd());
            }
        });
    }

    /**
     * On event 3 the language row is selected and its page shown; the payload is ignored. It needs
     * items and adapter, which exist once the view is built, before onResume subscribes the
     * observer.
     */
    private Observer lanObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            for (int i = 0; i < items.size(); i++) {
                Range item = items.get(i);
                if (item.getEnd() == R.string.set_lan) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
            listener.onIndexSelected(R.string.set_lan);
        }
    };

    /**
     * Same as lanObserver, for event 5 and the set_other row.
     */
    private Observer otherObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            for (int i = 0; i < items.size(); i++) {
                Range item = items.get(i);
                if (item.getEnd() == R.string.set_other) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
            listener.onIndexSelected(R.string.set_other);
        }
    };

    public interface OnIndexSelectedListener {
        void onIndexSelected(int childIndex);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("IndexFragment", "in onAttach");
        // A host that does not implement the listener fails here with a ClassCastException; a host
        // that does is told at once to show section 0.
        listener = (OnIndexSelectedListener) activity;
        listener.onIndexSelected(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Row order here is the order of the menu, and each title id must match a case in
        // SetActivity.showSetFragment to open its own page.
        menuItems = new int[][]{
                {R.string.set_ethernet, R.drawable.set_eth_selector},
                {R.string.set_wlan, R.drawable.set_wlan_selector},
                {R.string.set_lan, R.drawable.set_lan_selector},
                {R.string.set_time, R.drawable.set_time_selector},
                {R.string.set_storage, R.drawable.set_storage_selector},
                {R.string.set_maintain, R.drawable.set_maintain_selector},
                {R.string.set_other, R.drawable.set_other_selector},
                {R.string.set_about, R.drawable.set_about_selector},
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With attachToRoot false, inflate returns the layout root, which the fragment manager
        // adds to the container.
        View rootView = inflater.inflate(R.layout.fragment_left_index, container, false);

        initIndexList(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the subscriptions in onResume, so neither observer runs while the fragment is
        // paused.
        EventDispatcher.getInstance().unsubscribe(3, lanObserver);
        EventDispatcher.getInstance().unsubscribe(5, otherObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventDispatcher.getInstance().subscribe(3, lanObserver);
        EventDispatcher.getInstance().subscribe(5, otherObserver);
    }

}
