package app.adapter;

import android.content.Context;
import android.hikvision.padsdk.JNIDevInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.wall.model.Device;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.CustomApplication;
import com.hikvision.keyboards.ui.device.devicelist.DeviceItem;

import java.util.List;

/**
 * Device cards. The "selected" flag controls whether the check image is shown, while the
 * "disabled" flag sets that image's selected state. toggleItem, setAllSelected and
 * getSelectedCount all work on "disabled", not "selected".
 */
public class DeviceCardAdapter extends BaseAdapter {
    private LayoutInflater inflater = ((LayoutInflater) CustomApplication.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    private List<DeviceItem> items;
    private OnCardClickListener onCardClickListener;

    public interface OnCardClickListener {
        void onCardClick(Device device);
    }

    public DeviceCardAdapter(List<DeviceItem> list) {
        this.items = list;
    }

    private void bindCard(View view, DeviceItem deviceItem, final int i) {
        boolean z = false;
        ImageView imageView = view.findViewById(R.id.card_coin);
        ImageView imageView2 = view.findViewById(R.id.card_select_img);
        TextView textView = view.findViewById(R.id.card_index);
        TextView textView2 = view.findViewById(R.id.card_name);
        TextView textView3 = view.findViewById(R.id.card_title_1);
        TextView textView4 = view.findViewById(R.id.card_content);
        TextView textView5 = view.findViewById(R.id.card_title_2);
        TextView textView6 = view.findViewById(R.id.card_content_2);
        ImageView imageView3 = view.findViewById(R.id.device_refresh);
        textView2.setText(deviceItem.getName());
        textView.setText(deviceItem.getDevice().getId() + "");
        textView3.setText(R.string.address);
        textView4.setText("：" + deviceItem.getDevice().getAddress() + ":" + deviceItem.getDevice().getPort());
        textView5.setText(R.string.channel_num);
        textView6.setText("：" + deviceItem.getDevice().getInputChanCount());
        // Undefined, DVR and any unknown type all use the generic device card image.
        switch (deviceItem.getDevice().getTypeCode()) {
            case JNIDevInfo.JNI_TYPE_UNDEF:
            case JNIDevInfo.JNI_TYPE_DVRDVS:
                imageView.setBackgroundResource(R.drawable.equipment_card_left_device);
                break;
            case JNIDevInfo.JNI_TYPE_IPC:
                imageView.setBackgroundResource(R.drawable.card_ipc);
                break;
            case JNIDevInfo.JNI_TYPE_IPDOME:
                imageView.setBackgroundResource(R.drawable.card_ipd);
                break;
            case JNIDevInfo.JNI_TYPE_MATRIX:
                imageView.setBackgroundResource(R.drawable.card_b20);
                break;
            case JNIDevInfo.JNI_TYPE_DECODER:
                imageView.setBackgroundResource(R.drawable.card_decorder);
                break;
            default:
                imageView.setBackgroundResource(R.drawable.equipment_card_left_device);
                break;
        }
        // The check image is hidden entirely unless isSelected().
        imageView2.setVisibility(deviceItem.isSelected() ? View.VISIBLE : View.GONE);
        if (deviceItem.isDisabled()) {
            z = true;
        }
        imageView2.setSelected(z);
        // Only the refresh icon reports a click. The position is captured at bind time and the
        // item is looked up when the click happens. With no listener set, the click is ignored.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceCardAdapter.this.onCardClickListener != null) {
                    DeviceCardAdapter.this.onCardClickListener.onCardClick(DeviceCardAdapter.this.items.get(i).getDevice());
                }
            }
        });
    }

    /**
     * Flips the disabled flag and redraws the whole list.
     */
    public void toggleItem(int i) {
        DeviceItem deviceItem = (DeviceItem) getItem(i);
        deviceItem.setDisabled(!deviceItem.isDisabled());
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean z) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setDisabled(z);
        }
        notifyDataSetChanged();
    }

    /**
     * Counts items whose disabled flag is set.
     */
    public int getSelectedCount() {
        int i2 = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isDisabled()) {
                i2++;
            }
        }
        return i2;
    }

    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Recycled views are fully rebound by bindCard. Inflating with a null parent drops the
        // layout root's XML layout params.
        if (view == null) {
            view = this.inflater.inflate(R.layout.device_card, null);
        }
        bindCard(view, this.items.get(i), i);
        return view;
    }

    /**
     * Sets the "selected" flag, which only decides whether each card's check image is visible.
     */
    public void setAllChecked(boolean z) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setSelected(z);
        }
        notifyDataSetChanged();
    }
}
