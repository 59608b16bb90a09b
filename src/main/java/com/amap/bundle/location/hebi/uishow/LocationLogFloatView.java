/*
 * A floating panel that is added to a window through WindowManager and can be dragged by touch. It
 * shows timestamped location log lines in a list, newest first, and offers controls to choose SDK
 * or engine logs, filter GPS and toggle RTK mocking through AmapLocationService. appendLog posts
 * each entry to the list's UI thread. While the list is being touched, entries are queued in
 * pendingLogs and are only flushed when the next entry arrives after release. Entries are stored
 * as time, separator and text, and LogAdapter splits them back apart for display.
 */
package com.amap.bundle.location.hebi.uishow;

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

import com.amap.location.sdkh.AmapLocationService;
import com.autonavi.common.utils.DebugConstant;
import com.sharetrip.solution.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.LocationLog;

public class LocationLogFloatView extends LinearLayout implements View.OnClickListener {
    /**
     * Obtained in the constructor and used only to move this view's window while it is dragged.
     */
    public WindowManager windowManager;

    /**
     * Raw screen coordinates of the previous touch event, so each move applies only the change
     * since that event.
     */
    public int lastTouchX;

    public int lastTouchY;

    /**
     * Dragging mutates these params and passes them to updateViewLayout, so they must be set
     * before the first move event.
     */
    public WindowManager.LayoutParams layoutParams;

    // True while the user touches the list; new logs are held back until released.
    public boolean paused;

    public OnCloseListener onCloseListener;

    public LocationLog.LocationLogListener locationLogListener;

    public ListView logList;

    public RadioGroup logTypeGroup;

    public CheckBox filterGpsCheckBox;

    public CheckBox mockRtkCheckBox;

    /**
     * The same list object is handed to LogAdapter, so any change here must be followed by
     * notifyDataSetChanged; index 0 holds the newest entry.
     */
    public List<String> displayedLogs = new ArrayList<>();

    /**
     * Entries queued while paused, kept in arrival order until the next unpaused appendLog.
     */
    public List<String> pendingLogs = new ArrayList<>();

    public LogAdapter logAdapter;

    /**
     * Created at the end of initViews; appendLog formats with it, so initViews must have run
     * first.
     */
    public SimpleDateFormat timeFormat;

    public LocationLogFloatView(Context context) {
        super(context);
        this.windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        initViews();
    }

    /**
     * This overload only stores the reference and does not call the View version, so the window
     * position comes solely from WindowManager updates.
     */
    public void setLayoutParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public interface OnCloseListener {
        void onClose();
    }

    public boolean isSdkLogSelected() {
        return logTypeGroup.getCheckedRadioButtonId() == R.id.rb_sdk_log;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                if (onCloseListener != null) {
                    onCloseListener.onClose();
                }
                break;
            default:
                break;
        }
    }

    public void setOnClickFloatView(OnCloseListener listener) {
        this.onCloseListener = listener;
    }

    public void setLocationLogListener(LocationLog.LocationLogListener locationLogListener) {
        this.locationLogListener = locationLogListener;
    }

    /**
     * Inserting each pending entry at index 0 keeps newest-first order. With pending [a, b], the
     * list becomes b, a, and then the new entry goes on top. Pending entries keep their arrival
     * time, while the new one is stamped when the runnable runs. While paused, the adapter is not
     * notified at all.
     */
    public void appendLog(final String log) {
        logList.post(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    pendingLogs.add(timeFormat.format(new Date()) + "@#&" + log);
                } else {
                    for (String pendingLog : pendingLogs) {
                        displayedLogs.add(0, pendingLog);
                    }

                    displayedLogs.add(0, timeFormat.format(new Date()) + "@#&" + log);
                    logAdapter.notifyDataSetChanged();
                    logList.smoothScrollToPosition(0);
                    pendingLogs.clear();
                }
            }
        });
    }

    public final void initViews() {
        View view = View.inflate(getContext(), R.layout.location_layout_float_view, this);
        logList = view.findViewById(R.id.lv_location_log);
        logTypeGroup = view.findViewById(R.id.rg_log);

        // The initial choice is checked before the change listener is attached, so it does not
        // toast, clear the logs or call setDebugLogEnable.
        logTypeGroup.check(DebugConstant.DEBUG ? R.id.rb_sdk_log : R.id.rb_engine_log);
        filterGpsCheckBox = view.findViewById(R.id.cb_filter_gps);
        mockRtkCheckBox = view.findViewById(R.id.cb_mock_rtk);
        logAdapter = new LogAdapter(getContext(), displayedLogs);
        logList.setAdapter(logAdapter);
        ImageView closeImage = view.findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this);
        // This is set before its listener is attached at the end of initViews, so restoring the
        // stored state does not call enableRTKMock or show a toast.
        mockRtkCheckBox.setChecked(AmapLocationService.getInstance().isRTKMockEnable());
        TextView signalCodeText = view.findViewById(R.id.signal_code);
        TextView signalInfoText = view.findViewById(R.id.signal_info);
        // The view is dragged by raw-coordinate deltas. For example, a down event at x 100
        // followed by a move to 130 adds 30 to layoutParams.x and stores 130. Returning true
        // consumes the down event so that move events keep arriving.
        view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouchX = (int) event.getRawX();
                        lastTouchY = (int) event.getRawY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int curX = (int) event.getRawX();
                        int curY = (int) event.getRawY();
                        layoutParams.x += (curX - lastTouchX);
                        layoutParams.y += (curY - lastTouchY);
                        lastTouchX = curX;
                        lastTouchY = curY;
                        windowManager.updateViewLayout(LocationLogFloatView.this,
                                layoutParams);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Returning false lets the list still scroll. Down and move events pause the log, and any
        // other action, such as up or cancel, resumes it.
        logList.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        paused = true;
                        break;
                    default:
                        paused = false;
                        break;
                }
                return false;
            }
        });
        logTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean isSdkSelected = checkedId == R.id.rb_sdk_log;
                Toast.makeText(getContext(), isSdkSelected ? "切为SDK日志" : "切为引擎日志",
                        Toast.LENGTH_SHORT).show();
                // Empties the shared list and refreshes the adapter before the service's debug log
                // flag is switched.
                displayedLogs.clear();
                logAdapter.notifyDataSetChanged();
                AmapLocationService.getInstance().setDebugLogEnable(isSdkSelected);
            }
        });
        filterGpsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a listener, the checkbox change is neither forwarded nor reported with a
                // toast.
                if (locationLogListener != null) {
                    locationLogListener.onFilterGpsChanged(isChecked);
                    Toast.makeText(getContext(), isChecked ? "过滤GPS" : "不过滤GPS",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        mockRtkCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AmapLocationService.getInstance().enableRTKMock(isChecked);
                Toast.makeText(getContext(), isChecked ? "启用模拟RTK 重启生效！" : "禁用模拟RTK 重启生效！",
                        Toast.LENGTH_SHORT).show();
            }
        });
        timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
    }


    /**
     * Reads straight from the outer view's list of displayed logs; item ids are simply positions,
     * since entries have no other identity.
     */
    public class LogAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public List<String> logs;

        public LogAdapter(Context context, List<String> logs) {
            this.logs = logs;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated only when no recycled view is offered; otherwise the holder
            // stored in the tag is reused, which avoids repeating the view lookups.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent leaves the list to supply the row's layout params.
                view = inflater.inflate(R.layout.location_list_item, null);
                viewHolder.contentView = view.findViewById(R.id.tv_content);
                viewHolder.timeView = view.findViewById(R.id.tv_time);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String log = logs.get(position);
            // Entries are stored as "<time>@#&<content>".
            // Split at the first separator only, so an empty log or one that contains the separator
            // still gives two parts and the recycled row is rewritten.
            String[] split = log.split("@#&", 2);
            if (split.length == 2) {
                viewHolder.timeView.setText(split[0] + " : ");
                viewHolder.contentView.setText(split[1]);
            }
            return view;
        }


        /**
         * Caches the two text views of a row so that a recycled row can be rewritten without
         * looking them up again.
         */
        public final class ViewHolder {
            public TextView contentView;
            public TextView timeView;
        }
    }

}
