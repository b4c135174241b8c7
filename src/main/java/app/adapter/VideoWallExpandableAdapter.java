/*
 * Feeds an ExpandableListView with two levels. Each WallSession is a group row showing its tvms
 * name and "ip:port", and each JNIWallDlp in the session's dlps list is a child row showing its
 * name and id. Each level reuses views through its own holder class stored as the view tag.
 * viewMode, set with setViewMode, hides the group's detail layout when it is 4. It is read only
 * while a group view is bound, and setViewMode triggers no refresh, so the caller must refresh the
 * list for a change to show.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.hikvision.padsdk.JNIWallDlp;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.WallSession;

import com.hikvision.keyboards.R;

import java.util.ArrayList;

public class VideoWallExpandableAdapter extends BaseExpandableListAdapter {
    private Activity activity;
    private ExpandableListView listView;
    private ArrayList<WallSession> groups;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so group detail layouts are visible until the mode is set to 4.
     */
    private int viewMode;

    public VideoWallExpandableAdapter(Activity activity, ArrayList<WallSession> groups, ExpandableListView listView) {
        this.activity = activity;
        this.groups = groups;
        this.listView = listView;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setViewMode(int mode) {
        this.viewMode = mode;
    }

    @Override
    public JNIWallDlp getChild(int groupPosition, int childPosition) {
        // Both positions index lists directly, so out-of-range values throw
        // IndexOutOfBoundsException.
        return groups.get(groupPosition).dlps.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and hasStableIds returns false, so an id identifies a row only
        // within the current data.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            // A new view gets its holder as its tag here, and the else branch relies on every
            // reused view having been tagged this way.
            convertView = inflater.inflate(R.layout.item_ismc_video_wall, parent, false);

            holder = new ChildViewHolder();
            holder.nameText = convertView.findViewById(R.id.ismc_video_wall_name);
            holder.idText = convertView.findViewById(R.id.ismc_video_wall_id);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.nameText.setText(getChild(groupPosition, childPosition).name);
        // The id goes through String.valueOf because setText(int) would treat a number as a string
        // resource ID.
        holder.idText.setText(String.valueOf(getChild(groupPosition, childPosition).id));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).dlps.size();
    }

    @Override
    public WallSession getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ismc_tvms, parent, false);

            holder = new GroupViewHolder();
            holder.nameText = convertView.findViewById(R.id.ismc_tvms_name);
            holder.infoText = convertView.findViewById(R.id.ismc_tvms_info);
            holder.layout = convertView.findViewById(R.id.wall_tvms_layout);
            holder.indicatorIcon = convertView.findViewById(R.id.ismc_tvms_indicator);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Both branches run on every bind, so a reused group view shows the icon for its own
        // state: up when expanded, dropdown when collapsed.
        if (isExpanded) {
            holder.indicatorIcon.setBackgroundResource(R.drawable.video_wall_up_selector);
        } else {
            holder.indicatorIcon.setBackgroundResource(R.drawable.video_wall_dropdown_selector);
        }

        // Mode 4 hides the detail layout and any other value shows it. Both cases are set on each
        // bind, so reuse carries no stale visibility.
        if (this.viewMode == 4) {
            holder.layout.setVisibility(View.GONE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
        }

        holder.nameText.setText(getGroup(groupPosition).tvms.name);
        // ip and port are joined by string concatenation with a colon between them.
        holder.infoText.setText(getGroup(groupPosition).tvms.ip + ":" + getGroup(groupPosition).tvms.port);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks are delivered for all of them.
        return true;
    }

    private static class ChildViewHolder {
        TextView idText;
        TextView nameText;
    }

    private static class GroupViewHolder {
        TextView infoText;
        TextView nameText;
        LinearLayout layout;
        ImageView indicatorIcon;
    }
}
