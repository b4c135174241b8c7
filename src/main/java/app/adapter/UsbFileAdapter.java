/*
 * Shows the contents of a USB folder whose path is stored in preferences, one row per file or
 * folder. loadFiles fills the list from that path, and convert binds each row. Folders, and the
 * root path itself, show a folder icon and an arrow. Plain files show a file icon with the
 * modified time and the formatted size.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseListAdapter;
import com.hikvision.keyboards.ui.base.ViewHolder;

import app.util.PrefsUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

public class UsbFileAdapter extends BaseListAdapter<File> {

    String uDiskPath;

    public UsbFileAdapter(Context context, int resLayoutId) {
        super(context, resLayoutId);
        uDiskPath = PrefsUtils.getString("u_disk_path");
    }

    @Override
    public void convert(ViewHolder holder, File item, int position) {
        String fileName;
        // The root path is compared with the value read once in the constructor, so a later change
        // to the stored path does not change which row gets the fixed label.
        if (item.getPath().equals(uDiskPath)){
            fileName = "我的U盘";
        }else if (item.isDirectory()){
            fileName = item.getName();
        }else {
            // Files set up their whole row here and return early, so the folder settings below
            // only run for directories and the root.
            holder.setText(R.id.file_name, item.getName());
            holder.setImageResource(R.id.file_img, R.drawable.file_selector);
            holder.setVisibility(R.id.file_time_size, View.VISIBLE);
            holder.setVisibility(R.id.file_arrow, View.GONE);
            String fileSizeStr = formatSize(item.length());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            holder.setText(R.id.file_time_size,
                    simpleDateFormat.format(item.lastModified()) + "   " + fileSizeStr);
            return;
        }
        holder.setText(R.id.file_name, fileName);
        holder.setImageResource(R.id.file_img, R.drawable.folder_selector);
        holder.setVisibility(R.id.file_time_size, View.GONE);
        holder.setVisibility(R.id.file_arrow, View.VISIBLE);
    }

    /**
     * Above 1048576 bytes the size is shown in MB, from 1024 bytes in KB, and otherwise in bytes.
     * For example, 1536 gives 1.5, which prints as "1.50KB". Exactly 1048576 is not above the
     * limit, so it prints as "1024.00KB".
     */
    public String formatSize(long fileSize) {// 转换文件大小
        String unLit;
        //文件大小除以1024,保留两位小数。
        if (fileSize > 1024 * 1024) {
            unLit = "MB";
            return new DecimalFormat("#.00").format(fileSize / (1024 * 1024.0f)) + unLit;
        }else if (fileSize >= 1024) {
            unLit = "KB";
            return new DecimalFormat("#.00").format(fileSize / 1024.0f) + unLit;
        }
        return fileSize + "B";
    }

    /**
     * listFiles returns null when the path is not a readable directory, and in that case the
     * current items are kept. The path is read again at each call.
     */
    public void loadFiles() {
        String path = PrefsUtils.getString("u_disk_path");
        File file = new File(path);
        if (file.listFiles() != null)
            setItems(Arrays.asList(file.listFiles()));
    }
}
