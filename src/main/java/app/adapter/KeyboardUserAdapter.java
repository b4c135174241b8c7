package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.model.UserRecord;

import com.hikvision.keyboards.R;

import java.util.ArrayList;

/**
 * Keyboard user item adapter.
 */

public class KeyboardUserAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserRecord> items;

    public KeyboardUserAdapter(Context context, ArrayList<UserRecord> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * pos must be a valid index, or getItem throws. Every item gets clearSelected() before pos
     * gets toggleSelected(), so the toggle always acts on an item just cleared.
     */
    public void selectItem(int pos) {
        //Clear the selection of all items
        for (int i = 0; i < items.size(); ++i) {
            ((UserRecord) getItem(i)).clearSelected();
            notifyDataSetChanged();
        }

        // Then mark the item at pos.
        ((UserRecord) getItem(pos)).toggleSelected();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied here.
            convertView = View.inflate(context, R.layout.item_kb_user_pop, null);
            holder.label = convertView.findViewById(R.id.login_kb_item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final UserRecord item = items.get(position);
        // The row label is the user's name.
        holder.label.setText(item.getName());
        convertView.setPressed(true);
        // Rows whose item reports isSelected() are highlighted with white text. Colours are set in
        // both branches because rows are recycled.
        if (item.isSelected()) {
            convertView.setBackgroundResource(R.color.ivms_tab_bg_color);
            holder.label.setTextColor(context.getResources().getColor(R.color.pure_white));
        } else {
            convertView.setBackgroundResource(R.color.transparency);
            holder.label.setTextColor(context.getResources().getColor(R.color.panel_number_text));
        }

        return convertView;
    }

    static class ViewHolder {
        private TextView label;
    }

}
