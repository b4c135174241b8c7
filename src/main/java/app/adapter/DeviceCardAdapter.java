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
        ImageView typeImage = view.findViewById(R.id.card_coin);
        ImageView selectImage = view.findViewById(R.id.card_select_img);
        TextView indexText = view.findViewById(R.id.card_index);
        TextView nameText = view.findViewById(R.id.card_name);
        TextView addressTitle = view.findViewById(R.id.card_title_1);
        TextView addressText = view.findViewById(R.id.card_content);
        TextView chanCountTitle = view.findViewById(R.id.card_title_2);
        TextView chanCountText = view.findViewById(R.id.card_content_2);
        ImageView refreshImage = view.findViewById(R.id.device_refresh);
        nameText.setText(deviceItem.getName());
        indexText.setText(deviceItem.getDevice().getId() + "");
        addressTitle.setText(R.string.address);
        addressText.setText("：" + deviceItem.getDevice().getAddress() + ":" + deviceItem.getDevice().getPort());
        chanCountTitle.setText(R.string.channel_num);
        chanCountText.setText("：" + deviceItem.getDevice().getInputChanCount());
        // Undefined, DVR and any unknown type all use the generic device card image.
        switch (deviceItem.getDevice().getTypeCode()) {
            case JNIDevInfo.JNI_TYPE_UNDEF:
            case JNIDevInfo.JNI_TYPE_DVRDVS:
                typeImage.setBackgroundResource(R.drawable.equipment_card_left_device);
                break;
            case JNIDevInfo.JNI_TYPE_IPC:
                typeImage.setBackgroundResource(R.drawable.card_ipc);
                break;
            case JNIDevInfo.JNI_TYPE_IPDOME:
                typeImage.setBackgroundResource(R.drawable.card_ipd);
                break;
            case JNIDevInfo.JNI_TYPE_MATRIX:
                typeImage.setBackgroundResource(R.drawable.card_b20);
                break;
            case JNIDevInfo.JNI_TYPE_DECODER:
                typeImage.setBackgroundResource(R.drawable.card_decorder);
                break;
            default:
                typeImage.setBackgroundResource(R.drawable.equipment_card_left_device);
                break;
        }
        // The check image is hidden entirely unless isSelected().
        selectImage.setVisibility(deviceItem.isSelected() ? View.VISIBLE : View.GONE);
        if (deviceItem.isDisabled()) {
            z = true;
        }
        selectImage.setSelected(z);
        // Only the refresh icon reports a click. The position is captured at bind time and the
        // item is looked up when the click happens. With no listener set, the click is ignored.
        refreshImage.setOnClickListener(new View.OnClickListener() {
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
        int count = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isDisabled()) {
                count++;
            }
        }
        return count;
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
