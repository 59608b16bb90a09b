/*
 * A draggable floating panel lists location log lines newest-first and lets the user pick SDK or
 * engine logging, filter GPS and turn RTK mocking on or off. The toggles call
 * LocationManagerProxy, a LocationLogListener hears filter changes, and a CloseListener hears the
 * close icon. appendLog posts each line to the list's UI thread. While a finger is on the list,
 * lines wait in pendingLogs and are flushed ahead of the next line after the touch ends. Each
 * entry is stored as time and text joined by "@#&", and LogAdapter splits them apart again.
 */
package com.amap.bundle.location.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.location.sdk.fusion.LocationManagerProxy;
import com.sharetrip.solution.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.LocationLogHost;

public class LocationLogFloatView extends LinearLayout implements View.OnClickListener {

    public ListView logListView;
    /**
     * Newest entry sits at index 0. The adapter holds this same list object, so changes here show
     * once notifyDataSetChanged is called.
     */
    public List<String> logItems = new ArrayList<String>();
    public LogAdapter logAdapter;

    public CheckBox filterGpsCheckBox;
    public CheckBox rtkMockCheckBox;

    public WindowManager windowManager;
    public int lastTouchX;
    public int lastTouchY;
    /**
     * Null until setLayoutParams is called. The drag handler writes x and y into it, so the host
     * must supply it before the user can drag.
     */
    public WindowManager.LayoutParams floatLayoutParams;

    public SimpleDateFormat timeFormat;

    /**
     * Set true by the list's touch listener on ACTION_DOWN and ACTION_MOVE, and false on any other
     * action.
     */
    public boolean buffering;
    /**
     * Holds formatted entries in arrival order while buffering is true.
     */
    public List<String> pendingLogs = new ArrayList<String>();

    public LocationLogHost.LocationLogListener locationLogListener;
    public CloseListener closeListener;

    public RadioGroup logTypeGroup;

    public LocationLogFloatView(Context context) {
        super(context);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        initView();
    }

    public void setLocationLogListener(LocationLogHost.LocationLogListener listener) {
        this.locationLogListener = listener;
    }

    /**
     * Registers the listener that onClick notifies when the close icon is tapped.
     */
    public void setOnClickFloatView(CloseListener listener) {
        closeListener = listener;
    }

    public boolean isSdkLogSelected() {
        return logTypeGroup.getCheckedRadioButtonId() == R.id.rb_sdk_log;
    }

    /**
     * Overloads View.setLayoutParams for WindowManager.LayoutParams. The params are only stored
     * for dragging and are not applied to the view itself.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.floatLayoutParams = layoutParams;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close && closeListener != null) {
            closeListener.onClose();
        }
    }

    /**
     * The runnable runs on the list's thread, so logItems and pendingLogs are only changed there.
     * The timestamp is taken when the runnable runs, not when appendLog is called.
     */
    public void appendLog(final String text) {
        logListView.post(new Runnable() {
            @Override
            public void run() {
                if (buffering) {
                    pendingLogs.add(timeFormat.format(new Date()) + "@#&" + text);
                } else {
                    // Each pending entry is inserted at index 0 before the new one. For example,
                    // pending a then b, followed by new line c, gives the order c, b, a, so
                    // newest-first still holds.
                    for (String pendingLog : pendingLogs) {
                        logItems.add(0, pendingLog);
                    }
                    logItems.add(0, timeFormat.format(new Date()) + "@#&" + text);
                    logAdapter.notifyDataSetChanged();
                    logListView.smoothScrollToPosition(0);
                    // Cleared after the flush so buffered entries are not inserted again on the
                    // next call.
                    pendingLogs.clear();
                }
            }
        });
    }

    public final void initView() {
        View view = inflate(getContext(), R.layout.location_layout_float_view, this);
        logListView = (ListView)view.findViewById(R.id.lv_location_log);
        logTypeGroup = (RadioGroup) view.findViewById(R.id.rg_log);
        // Starts the radio group in step with the proxy's debug flag. Because the change listener
        // is attached later, this produces no toast and does not clear the list.
        logTypeGroup.check(LocationManagerProxy.getInstance().isDebugLogEnable() ? R.id.rb_sdk_log : R.id.rb_engine_log);
        filterGpsCheckBox = (CheckBox) view.findViewById(R.id.cb_filter_gps);
        rtkMockCheckBox = (CheckBox) view.findViewById(R.id.cb_mock_rtk);
        logAdapter = new LogAdapter(getContext(), logItems);
        logListView.setAdapter(logAdapter);

        ImageView close = (ImageView)view.findViewById(R.id.iv_close);
        close.setOnClickListener(this);

        // Set before its listener is attached, so the initial value does not call enableRTKMock.
        rtkMockCheckBox.setChecked(LocationManagerProxy.getInstance().isRTKMockEnable());

        TextView signalCode = (TextView) view.findViewById(R.id.signal_code);
        TextView signalInfo = (TextView) view.findViewById(R.id.signal_info);

        // inflate with this as root returns this view, so dragging anywhere on the panel outside
        // child views that take touches moves the window.
        view.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 记录按下时的位置
                        lastTouchX = (int)event.getRawX();
                        lastTouchY = (int)event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int newX = (int)event.getRawX();
                        int newY = (int)event.getRawY();
                        // Moves by the raw delta since the last event. For example, x=100, last=50
                        // and new=70 gives x=120, and last becomes 70.
                        floatLayoutParams.x = floatLayoutParams.x + newX - lastTouchX;
                        floatLayoutParams.y = floatLayoutParams.y + newY - lastTouchY;
                        lastTouchX = newX;
                        lastTouchY = newY;
                        windowManager.updateViewLayout(LocationLogFloatView.this, floatLayoutParams);
                        break;
                    default:
                        break;
                }
                // Returns true to consume the gesture so that move events keep arriving.
                return true;
            }
        });

        logListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        buffering = true;
                        break;
                    default:
                        buffering = false;
                        break;
                }

                // Returns false so the ListView still scrolls. Lines that arrive after the touch
                // ends stay buffered until the next appendLog call.
                return false;
            }
        });

        logTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                boolean sdkLog = checkedId == R.id.rb_sdk_log;

                Toast.makeText(getContext(), sdkLog ? "切为SDK日志" : "切为引擎日志", Toast.LENGTH_SHORT).show();
                // Only the shown entries are cleared here. Entries in pendingLogs survive and are
                // flushed on the next append.
                logItems.clear();
                logAdapter.notifyDataSetChanged();
                LocationManagerProxy.getInstance().setDebugLogEnable(sdkLog);
            }
        });

        filterGpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // With no listener set, the change has no effect and shows no toast.
                if (locationLogListener != null) {
                    locationLogListener.onFilterGpsChanged(isChecked);
                    Toast.makeText(getContext(), isChecked ? "过滤GPS" : "不过滤GPS", Toast.LENGTH_SHORT).show();
                }
            }
        });

        rtkMockCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LocationManagerProxy.getInstance().enableRTKMock(isChecked);
                Toast.makeText(getContext(), isChecked ? "启用模拟RTK 重启生效！" : "禁用模拟RTK 重启生效！", Toast.LENGTH_SHORT).show();
            }
        });

        // Must exist before any posted appendLog runnable runs, because both branches format with
        // it.
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    }


    /**
     * Reads the same list object as logItems, so it sees insertions as soon as
     * notifyDataSetChanged is called.
     */
    public class LogAdapter extends BaseAdapter {
        public LayoutInflater inflater;
        public List<String> items;

        public LogAdapter(Context context,List<String> data) {
            this.items = data;
            inflater = LayoutInflater.from(context);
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
            // Ids are positions, so they shift by one each time an entry is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row gets a ViewHolder stored in its tag. A recycled row reuses its holder
            // and skips the findViewById lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.location_list_item, null);
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Split at the first "@#&" only, so an empty text or one that contains "@#&" still
            // yields two parts and the row is rebound.
            String[] parts = items.get(position).split("@#&", 2);
            // A string with no separator leaves a recycled row showing its previous text.
            if (parts.length == 2) {
                holder.timeView.setText(parts[0] + " : ");
                holder.contentView.setText(parts[1]);
            }

            return convertView;
        }

        public final class ViewHolder {
            public TextView timeView;
            public TextView contentView;
        }
    }

    /**
     * Called only from onClick, and only when the close icon was tapped.
     */
    public interface CloseListener {
        void onClose();
    }

}
