/*
 * Binds a list of scene layouts to a two-level expandable list, with each layout as a group row
 * and its slots as the child rows. The list view asks for counts first, then calls the view
 * builders with group and child positions. Each builder reuses the recycled row through a holder
 * kept in the view's tag. A child row shows the slot name and a marker when the slot has a window;
 * a group row shows the device name, its address and port, and an expand or collapse arrow.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.win.SceneLayout;
import app.model.win.WinSlot;

import com.hikvision.keyboards.R;

import java.util.ArrayList;

public class ChannelExpandableAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<SceneLayout> groups;
    private ExpandableListView listView;

    /**
     * Keeps the looked-up child views in the row's tag, so a recycled row skips findViewById.
     */
    private static class ChannelViewHolder {
        ImageView existIcon;
        TextView nameText;
    }

    private static class GroupViewHolder {
        ImageView indicatorIcon;
        TextView infoText;
        TextView nameText;
    }

    public ChannelExpandableAdapter(Activity activity, ArrayList<SceneLayout> groups, ExpandableListView listView) {
        this.activity = activity;
        this.groups = groups;
        this.listView = listView;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public WinSlot getChild(int groupPosition, int childPosition) {
        // Positions index straight into the group list and that group's slot list, so an
        // out-of-range position throws.
        return this.groups.get(groupPosition).slots.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions inside their own group, so two groups share the same child ids.
        return (long) childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View window, ViewGroup parentViewGroup) {
        ChannelViewHolder holder;
        if (window == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params; the list view attaches it.
            window = this.inflater.inflate(R.layout.item_video_wall_cfg_chan, parentViewGroup, false);
            holder = new ChannelViewHolder();
            holder.nameText = window.findViewById(R.id.video_wall_chan_name);
            holder.existIcon = window.findViewById(R.id.video_wall_chan_exist);
            window.setTag(holder);
        } else {
            holder = (ChannelViewHolder) window.getTag();
        }
        holder.nameText.setText(getChild(groupPosition, childPosition).name);
        // A non-zero winId counts as the slot holding a window. INVISIBLE rather than GONE keeps
        // the row width the same in both states.
        if (getChild(groupPosition, childPosition).winId != 0) {
            holder.existIcon.setVisibility(View.VISIBLE);
        } else {
            holder.existIcon.setVisibility(View.INVISIBLE);
        }
        return window;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups.get(groupPosition).slots.size();
    }

    @Override
    public SceneLayout getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parentViewGroup) {
        // Uses the same holder-in-tag reuse as the child rows.
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_video_wall_cfg_dev, parentViewGroup, false);
            holder = new GroupViewHolder();
            holder.nameText = convertView.findViewById(R.id.video_wall_dev_name);
            holder.infoText = convertView.findViewById(R.id.video_wall_dev_info);
            holder.indicatorIcon = convertView.findViewById(R.id.video_wall_indicator);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The arrow picks its drawable from the expanded state on every bind, since a recycled row
        // may carry the other group's arrow.
        if (isExpanded) {
            holder.indicatorIcon.setBackgroundResource(R.drawable.video_wall_up_selector);
        } else {
            holder.indicatorIcon.setBackgroundResource(R.drawable.video_wall_dropdown_selector);
        }
        holder.nameText.setText(getGroup(groupPosition).config.getName());
        // Formats the address as host and port joined by a colon, for example an address plus port
        // 8000 gives "address:8000".
        holder.infoText.setText(getGroup(groupPosition).config.getAddress() + ":" + getGroup(groupPosition).config.getPort());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
