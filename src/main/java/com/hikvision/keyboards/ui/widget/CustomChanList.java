/*
 * Lists the application's input channels with a search box and reports a tapped channel to a
 * listener. The adapter shows the channels field. loadChannels fills it from AppState according to
 * filterMode. A search replaces its contents with background query results. Clearing the search
 * text reloads it. setFilter chooses the mode.
 */
package com.hikvision.keyboards.ui.widget;

import android.content.Context;
import android.hikvision.padsdk.JNIDevInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.ChannelAdapter;
import app.util.AsyncRunner;
import app.util.ListUtils;
import app.util.SoftInputUtils;
import app.util.TaskCallback;
import app.wall.model.InputChannel;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.app.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道列表控件
 */
public class CustomChanList extends LinearLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {
	/** 搜索按钮 */
	private ImageView searchButton;
	/** 搜索文本框 */
	private EditText searchText;
	/** 通道列表 */
	private ListView chanList;
	/** 通道数据结构 */
	private ArrayList<InputChannel> channels = new ArrayList<InputChannel>();
	/** 通道适配器 */
	private ChannelAdapter chanAdapter;

	/** 过滤模式：0表示不过滤，1表示按照指定的设备过滤，2表示按照设备类型和通道类型过滤 */
	private int filterMode = 0;
	/** 过滤的ID */
	private int filterId;

	/**
	 * Receives each tapped channel; it is not checked here, so it must be set before the list can
	 * be tapped.
	 */
	private ChannelSelectListener listener;

	public interface ChannelSelectListener {
		void onChannelSelected(InputChannel channel, boolean needGradationOut);
	}

	public CustomChanList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The data is loaded before initViews builds the adapter over the channels list, so the
		// first display already holds all channels, because filterMode is still 0.
		inflate(getContext(), R.layout.channel_list_layout, this);
		loadChannels();
		initViews();
	}

	private void initViews() {
		// 初始化视图
		searchButton = findViewById(R.id.search_btn);
		searchText = findViewById(R.id.search_text);
		chanList = findViewById(R.id.chan_list);
		chanAdapter = new ChannelAdapter(getContext(), channels);
		chanList.setAdapter(chanAdapter);
		chanList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// 为视图设置事件回调
		searchButton.setOnClickListener(this);
		chanList.setOnItemClickListener(this);
		searchText.setLongClickable(false);
		searchText.addTextChangedListener(this);
	}

	/**
	 * 按过滤模式加载通道列表的数据
	 */
	private void loadChannels() {
		// Clears and refills the existing list instead of assigning a new one; the callers, not
		// this method, notify the adapter.
		if (channels != null) {
			channels.clear();
			ArrayList<InputChannel> temp = AppState.getInstance().getChannels();
			if (filterMode == 0) {
				// 不过滤，添加全部通道
				channels.addAll(temp);
			} else if (filterMode == 2) {
				// 仅添加设备类型为1、2、3且通道类型为0的通道
				for (InputChannel chan : temp) {
					// Mode 2 keeps channels whose device is one of three types and has login mode
					// 0; getFirstPlaybackItem applies the same test.
					if ((chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS
							|| chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC
							|| chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME)
							&& chan.getDevice().getLoginMode() == 0) {
						channels.add(chan);
					}
				}
			} else {

				// Any other mode (set through setFilter, only 1) keeps the channels of the device
				// whose id is filterId. It also replaces AppState's camera list with that result.
				for (InputChannel chan : temp) {
					if (filterId == chan.getDeviceId()) {
						channels.add(chan);
					}
				}
				AppState.getInstance().getCameraList().clear();
				AppState.getInstance().getCameraList().addAll(channels);
			}
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.search_btn) {

			SoftInputUtils.hideKeyboardForView(getContext(), CustomChanList.this);
			final String query = searchText.getText().toString().trim();
			if (TextUtils.isEmpty(query)) {
				ToastUtils.showWarnResource(R.string.query_cannot_empty);
				return;
			}

			// The list is emptied in onStart, the background step collects matches into the local
			// results list, and onFinished appends them.
			AsyncRunner.execute(new TaskCallback() {

				final ArrayList<Object> results = new ArrayList<Object>();

				@Override
				public void runInBackground() {
					// 执行查询操作
					if (filterMode == 0) {
						// The fourth argument follows the filter mode (0, 2 or 1), and only mode 1
						// passes filterId; the other arguments are the same in all three calls.
						AppState.getInstance().filterItems(query, results, 2, 0, 0);
					} else if (filterMode == 2) {
						AppState.getInstance().filterItems(query, results, 2, 2, 0);
					} else {
						AppState.getInstance().filterItems(query, results, 2, 1, filterId);
					}

				}

				@Override
				public void onFinished() {
					// Each result is taken to be an InputChannel.
					for (InputChannel chan : (ArrayList<InputChannel>) (ArrayList) results) {
						channels.add(chan);
					}
					// The results are copied in and the adapter notified after the background query has finished.
					chanAdapter.notifyDataSetChanged();
				}

				@Override
				public void onStart() {
					// 启动后马上重置数据结构
					channels.clear();
					chanAdapter.notifyDataSetChanged();
					results.clear();
				}

			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SoftInputUtils.hideKeyboardForActivity(getContext());
		// needGradationOut is true only when filtering by device (mode 1).
		if (filterMode == 1) {
			listener.onChannelSelected(channels.get(position), true);
		} else {
			listener.onChannelSelected(channels.get(position), false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Emptying the search box restores the filtered list without a query. Non-empty text
		// starts a search only when the button is pressed.
		if (searchText.getText().toString().length() == 0) {
			loadChannels();
			chanAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/** 获取通道列表 */
	public List<InputChannel> getData() {
		// Returns the list shown by the adapter itself, so changes made by the caller affect the
		// display.
		return channels;
	}

	/**
	 * Scans all channels, ignoring the current filter and search, and returns the first that
	 * passes the mode 2 test. It returns null when the list is empty or nothing matches.
	 */
	public InputChannel getFirstPlaybackItem() {
		ArrayList<InputChannel> temp = AppState.getInstance().getChannels();
		if (ListUtils.isEmpty(temp)) {
			return null;
		}
		for (InputChannel chan : temp) {
			if ((chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_DVRDVS
					|| chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPC
					|| chan.getDevice().getTypeCode() == JNIDevInfo.JNI_TYPE_IPDOME)
					&& chan.getDevice().getLoginMode() == 0) {
				return chan;
			}
		}
		return null;
	}

	/**
	 * The mode is stored even when it is not 0, 1 or 2, but then nothing is reloaded and the
	 * adapter is not notified. Only mode 1 updates filterId.
	 */
	public void setFilter(int mode, int id) {
		this.filterMode = mode;
		switch (filterMode) {
		case 0:
			loadChannels();
			chanAdapter.setMode(0);
			break;
		case 1:
			filterId = id;
			loadChannels();
			chanAdapter.setMode(1);
			break;

		case 2:
			loadChannels();
			chanAdapter.setMode(0);
			break;
		default:
			return;
		}
		chanAdapter.notifyDataSetChanged();
	}

	public void setChanListListener(ChannelSelectListener listener) {
		this.listener = listener;
	}

}
