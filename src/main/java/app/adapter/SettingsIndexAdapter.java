/*
 * Shows Range items as icon-and-title rows, reusing the convertView passed to getView and filling
 * it in bindView. Each Range carries two resource IDs: getStart() is the icon background and
 * getEnd() is the title string. isSelected() drives the row highlight and the selected state of
 * the text and the icon.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.Range;

import com.hikvision.keyboards.R;

import java.util.List;

/**
 * 设置界面的第一层列表Adapter
 */
public class SettingsIndexAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<? extends Range> items;
    private int layoutId;

    public SettingsIndexAdapter(Context context, List<? extends Range> items) {
        this.context = context;
        this.layoutId = R.layout.item_set_index;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 填充View
     */
    private void bindView(View view, Range data) {
        TextView text = view.findViewById(R.id.item_text);
        // getEnd() is used as a string resource ID, so it must name an existing string resource or
        // getString throws Resources.NotFoundException.
        String title = context.getResources().getString(data.getEnd());
        ImageView image = view.findViewById(R.id.item_image);
        image.setBackgroundResource(data.getStart());
        boolean isSelected = data.isSelected();
        // Both branches set the background, and the selected state of text and image is written on
        // every bind, so a reused row never keeps the previous item's highlight.
        if (isSelected) {
            view.setBackgroundResource(R.color.key_board_menu_press);
        } else {
            view.setBackgroundResource(R.drawable.transparent);
        }
        text.setSelected(isSelected);
        image.setSelected(isSelected);
        view.invalidate();
        text.setText(title);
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
        if (convertView == null) {
            // attachToRoot is false, so the parent is used only for layout params and the list
            // itself attaches the returned view.
            convertView = inflater.inflate(layoutId, parent, false);
        }
        bindView(convertView, items.get(position));
        return convertView;
    }

}
