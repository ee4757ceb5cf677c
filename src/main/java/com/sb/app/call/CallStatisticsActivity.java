/*
 * Shows live quality statistics for up to two SIP calls, the active call and the other (inactive)
 * call, as line charts with a header of call details. Another component gets the handler from
 * getCallStatisticsHandler and sends messages carrying a list of CallModel. handleMessage works
 * out which model is active, parses each model's statistics into floats, and writes header strings
 * into slot 0 (active) or slot 1 (inactive) of the shared AppCoreInstances arrays. AsyncTask
 * callbacks then append one chart point per metric on the main thread, keeping at most 30 points,
 * and redraw whichever slot the two selector buttons have chosen. When calls change roles, the two
 * slots of every shared array are exchanged.
 */
package com.sb.app.call;

import android.graphics.Typeface;
import android.icu.text.SimpleDateFormat;
import android.icu.util.Calendar;
import android.icu.util.TimeZone;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.sipmanager.CallStatistics;
import com.wang.avi.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Implements Handler.Callback so that mHandler passes every message it receives to handleMessage
 * on the thread that created it, which is the UI thread, because the Handler is built while the
 * activity instance is constructed.
 */
public class CallStatisticsActivity extends BaseActivity implements Handler.Callback{

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Static, so it outlives this instance; onCreate replaces it with the SIP account manager's
     * stored statistics each time the screen opens.
     */
    public static ArrayList<CallStatistics> callStatistics;
    /**
     * Static handle to the handler of the instance most recently created, published through
     * getCallStatisticsHandler. onDestroy sets it back to null only if no newer instance has
     * replaced it.
     */
    private static Handler callStatisticsHandler;

    private LineChart mLatencyLineChart, mJitterLineChart, mThroughputLineChart, mDiscardedLineChart, mPacketsLineChart, mLostLineChart;
    private Handler mHandler = new Handler(this);
    private TextView tvCallDuration, tvMyExtension, tvRemotePeer, tvSipServer, tvCallTime, tvSecurityStatus, tvCodec;
    /**
     * Scratch values for one sample. setActiveCallData and setInactiveCallData both overwrite
     * them, so they are copied into Entry objects before the update task runs.
     */
    private float packetsTX, packetsRX, lostTX, lostRX, jitterTX, jitterRX, throughputTX, throughputRX, discard, latency;
    private long time;
    private Button btnActiveCall, btnInactiveCall, btnSendCallStatistics;
    private RelativeLayout callSelectorContainer;
    private LinearLayout callStatisticsContainer;
    private TextView tvNoCallStatistics;
    /**
     * Latest call list. It comes from the launch extras at first and is then replaced by each
     * message in handleMessage. The email builder in onFinishDialog also reads it.
     */
    private ArrayList<CallModel> callModels;
    /**
     * Largest number of points kept per chart list. With one sample per second of call duration,
     * the charts show a sliding window of the last 30 samples.
     */
    private final int maxSize = 30;
    private boolean isActiveCall;
    /**
     * Call count seen on the previous message: none, one, or two. handleMessage compares it with
     * the current count to decide whether to clear slot 0 or swap the slots.
     */
    private boolean noCall = true, isOneCall = false, isTwoCalls = false;
    private DialogAlert dialogAlert;
    private TextView call_state_value;

    /**
     * Positions in the latest call list. Element 0 holds the active call and element 1 the
     * inactive one; -1 means no position has been recorded yet. The array is static, so values
     * survive from one message, and one activity instance, to the next.
     */
    private static int[] index = {-1, -1};
    /**
     * Positions that were used for the active and inactive call on the last two-call update. A
     * change in them tells handleMessage that the calls have traded roles.
     */
    private static int tempActiveCall = 0, tempInactiveCall = 1;
    /**
     * Raised while a slot swap is queued. Until onPostExecute of the swap task clears it, both
     * setters ignore incoming samples, so no point can land in the wrong slot in the meantime.
     */
    private static boolean swapInProgress = false;


    /**
     * Restores the call list, publishes this instance's handler for statistics updates, binds the
     * views, and selects the active-call tab by default. onResume then draws slot 0 for the first
     * time.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sbsoftphonesdk.R.layout.activity_call_statistics);
        // A saved state takes priority over the launch intent. Without either, callModels stays
        // null until the first message arrives.
        if (savedInstanceState != null) {
            callModels = savedInstanceState.getParcelable("call_models");
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                callModels = bundle.getParcelableArrayList("call_models");
            }
        }
        // Must happen before any statistics message can reach this screen. Until it runs,
        // getCallStatisticsHandler returns null or the handler of an older instance.
        callStatisticsHandler = mHandler;
        callStatistics = AppCoreInstances.getSIPAccountManager().getStoreCallStatistics();
        btnActiveCall = (Button) findViewById(com.sbsoftphonesdk.R.id.button_acticve_call);
        btnInactiveCall = (Button) findViewById(com.sbsoftphonesdk.R.id.button_inacticve_call);
        tvNoCallStatistics = (TextView) findViewById(com.sbsoftphonesdk.R.id.no_call_statistics);
        callSelectorContainer = (RelativeLayout) findViewById(com.sbsoftphonesdk.R.id.call_selector_container);
        callStatisticsContainer = (LinearLayout) findViewById(com.sbsoftphonesdk.R.id.call_statistics_container);

        tvMyExtension = (TextView) findViewById(com.sbsoftphonesdk.R.id.on_call_with);
        tvRemotePeer = (TextView) findViewById(com.sbsoftphonesdk.R.id.destination);
        tvSipServer = (TextView) findViewById(com.sbsoftphonesdk.R.id.sip_server);
        tvCallDuration = (TextView) findViewById(com.sbsoftphonesdk.R.id.duration);
        tvCallTime = (TextView) findViewById(com.sbsoftphonesdk.R.id.call_time);
        tvSecurityStatus = (TextView) findViewById(com.sbsoftphonesdk.R.id.secured);
        tvCodec = (TextView) findViewById(com.sbsoftphonesdk.R.id.codec);

        mLatencyLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.latency_line_chart);
        mJitterLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.jitter_line_chart);
        mThroughputLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.throughput_line_chart);
        mDiscardedLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.discarded_line_chart);
        mPacketsLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.packets_line_chart);
        mLostLineChart = (LineChart) findViewById(com.sbsoftphonesdk.R.id.lost_line_chart);

        btnActiveCall.setOnClickListener(activeCallOnClickListener);
        btnInactiveCall.setOnClickListener(inactiveCallOnClickListener);

        // Active call is the default tab. This only styles the buttons; the first draw of data
        // happens in onResume through controllGraphDrawForView.
        setActiveCall(true);
        toggleCall();
        initializeGraphs();

    }

    /**
     * Redraws the selected slot on every return to the screen, so points gathered while the screen
     * was hidden appear at once.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onResume() {
        super.onResume();
        AppConstants.setAppForegroundState(true);
        controllGraphDrawForView();
    }

    /**
     * Dismisses the send-log confirmation if it is showing, so the dialog is not left attached to
     * a paused activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppConstants.setAppForegroundState(false);
        if (dialogAlert != null && dialogAlert.isVisible()) {
            dialogAlert.dismiss();
        }
    }


    /**
     * Detaches this instance from the static handler reference and drops the call list. The chart
     * data in AppCoreInstances is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance's handler in place when an older instance is
        // destroyed later.
        if (callStatisticsHandler != null && callStatisticsHandler == mHandler) {
            callStatisticsHandler = null;
        }
        if (callModels != null) {
            callModels.clear();
            callModels = null;
        }
    }

    private boolean isActiveCall() {
        return isActiveCall;
    }

    private void setActiveCall(boolean isActiveCall) {
        this.isActiveCall = isActiveCall;
    }

    private void finishCallStatisticsActivity() {
        this.finish();
    }

    /**
     * Fills the header texts from StringEntries[position]. The order of that list is fixed by the
     * setters: extension, remote peer, domain, duration, call time, security status, codec. A
     * non-empty list is expected to have all seven.
     */
    private void setUpperContainerValue(int position) {
        if (AppCoreInstances.StringEntries[position].size() > 0) {
            tvMyExtension.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(0)));
            tvRemotePeer.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(1)));
            tvSipServer.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(2)));
            tvCallDuration.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(3)));
            tvCallTime.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(4)));
            tvSecurityStatus.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(5)));
            tvCodec.setText(checkStringNullOrEmpty(AppCoreInstances.StringEntries[position].get(6)));
        }

    }

    /**
     * Sets axis, legend and unit formatting once per chart. Latency and discard are single-line
     * charts; packets, loss, jitter and throughput show TX and RX together.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initializeGraphs() {
        initLineChart(mLatencyLineChart, " ms");
        initAreaUnderLineChart(mPacketsLineChart, " KB");
        initAreaUnderLineChart(mLostLineChart, " %");
        initAreaUnderLineChart(mJitterLineChart, " ms");
        initAreaUnderLineChart(mThroughputLineChart, " Kbps/unit");
        initLineChart(mDiscardedLineChart, " %");
    }


    /**
     * Tells each chart that its current data may have changed before drawGraphs replaces that
     * data.
     */
    private void refreshGraphsView() {
        mLatencyLineChart.notifyDataSetChanged();
        mJitterLineChart.notifyDataSetChanged();
        mThroughputLineChart.notifyDataSetChanged();
        mDiscardedLineChart.notifyDataSetChanged();
        mPacketsLineChart.notifyDataSetChanged();
        mLostLineChart.notifyDataSetChanged();
    }

    /**
     * Draws every chart for one slot (0 active, 1 inactive) from the shared lists. Each setData
     * call wraps the list in a new data set, so the charts show the list contents as they are at
     * this moment.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void drawGraphs(int position) {
        refreshGraphsView();
        setUpperContainerValue(position);
        setDataLineChart(mLatencyLineChart, AppCoreInstances.LatencyEntries[position]);
        setDataAreaUnderLineChart(mPacketsLineChart, AppCoreInstances.PacketsTX[position], AppCoreInstances.PacketsRX[position]);
        setDataAreaUnderLineChart(mLostLineChart, AppCoreInstances.LostTX[position], AppCoreInstances.LostRX[position]);
        setDataAreaUnderLineChart(mJitterLineChart, AppCoreInstances.JitterTX[position], AppCoreInstances.JitterRX[position]);
        setDataAreaUnderLineChart(mThroughputLineChart, AppCoreInstances.ThroughputTX[position], AppCoreInstances.ThroughputRX[position]);
        setDataLineChart(mDiscardedLineChart, AppCoreInstances.DiscardedEntries[position]);
    }


    /**
     * Formatting for single-series charts. X labels are whole seconds of call duration and Y
     * labels have two decimals plus the unit.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initLineChart(LineChart mChart, final String unit) {
        Legend legend = mChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setDrawInside(false);
        legend.setTextSize(14f);
        legend.setTypeface(Typeface.DEFAULT_BOLD);
        legend.setXEntrySpace(10f);
        legend.setYEntrySpace(10f);
        legend.setYOffset(0f);
        // The legend is hidden because a single unnamed series has nothing to tell apart.
        legend.setEnabled(false);

        final XAxis xAxisBottom = mChart.getXAxis();
        xAxisBottom.setLabelRotationAngle(0f);
        xAxisBottom.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Drops the fraction of the x value, so a point at 12.7 is labelled "12s".
        xAxisBottom.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("s");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                return (long) value + "s";
            }
        });

        // Y labels use String.format with the default locale and two decimals. For example, 3.456
        // with " ms" gives "3.46 ms".
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return String.format("%.02f", value) + unit;
            }

        });
    }

    /**
     * Replaces the chart's data with one unfilled green line over the given list, then asks the
     * chart to redraw.
     */
    private void setDataLineChart(LineChart mChart, List<Entry> list) {
        LineDataSet set1;
        set1 = new LineDataSet(list, "");
        set1.setDrawFilled(false);//used to check if fill required
        set1.setDrawCircles(false);
        set1.setDrawValues(false);
        set1.setLineWidth(2f);
        set1.setColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_down_green));
        set1.setFillColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_down_green));
        set1.disableDashedLine();
        set1.setMode(LineDataSet.Mode.LINEAR);
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData data = new LineData(dataSets);

        mChart.setData(data);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxisRight().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        // No extra space below the lowest value, so the Y axis starts right at the data minimum.
        mChart.getAxisLeft().setSpaceBottom(0f);
        mChart.setBorderWidth(2f);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }


    /**
     * Formatting for two-series charts. Unlike initLineChart, the legend stays enabled so the
     * "Data Received" and "Data Transmitted" labels appear.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initAreaUnderLineChart(LineChart mChart, final String unit) {
        Legend legend = mChart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setDrawInside(false);
        legend.setTextSize(14f);
        legend.setTypeface(Typeface.DEFAULT_BOLD);
        legend.setXEntrySpace(10f);
        legend.setYEntrySpace(10f);
        legend.setYOffset(0f);


        final XAxis xAxisBottom = mChart.getXAxis();
        xAxisBottom.setDrawLabels(true);
        xAxisBottom.setLabelRotationAngle(0f);
        xAxisBottom.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisBottom.setValueFormatter(new IAxisValueFormatter() {

            private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // Labels match the single-line charts: whole seconds of call duration, with the
                // fraction dropped.
                return (long) value + "s";

            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                return String.format("%.02f", value) + unit;
            }

        });
    }


    /**
     * Builds a filled green RX series and a filled blue TX series over the two lists and puts both
     * in one chart. RX is listed first, then TX.
     */
    private void setDataAreaUnderLineChart(LineChart mChart, List<Entry> entryTX, List<Entry> entryRX) {
        LineDataSet setRX, setTX;
        setRX = new LineDataSet(entryRX, "Data Received");
        setRX.setDrawFilled(true);//used to check if fill required
        setRX.setDrawCircles(false);
        setRX.setDrawValues(false);
        setRX.setLineWidth(2f);
        setRX.setColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_down_green));
        setRX.setFillColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_down_green));
        setRX.disableDashedLine();
        setRX.setMode(LineDataSet.Mode.LINEAR);

        setTX = new LineDataSet(entryTX, "Data Transmitted");
        setTX.setDrawFilled(true);//used to check if fill required
        setTX.setDrawCircles(false);
        setTX.setDrawValues(false);
        setTX.setLineWidth(2f);
        setTX.setColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_up_blue));
        setTX.setFillColor(getResources().getColor(com.sbsoftphonesdk.R.color.graph_up_blue));
        setTX.disableDashedLine();
        setTX.setMode(LineDataSet.Mode.LINEAR);


        // Both series go into the same LineData, so they share one Y axis scale.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(setRX);
        dataSets.add(setTX);
        LineData data = new LineData(dataSets);
        mChart.setData(data);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getAxisRight().setEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.getAxisLeft().setSpaceBottom(0f);
        mChart.setBorderWidth(2f);
        mChart.notifyDataSetChanged();
        mChart.invalidate();
    }


    /**
     * Selecting the active tab restyles the buttons at once. With calls in progress, the next
     * statistics update redraws through controllGraphDrawForView; with no calls, no update will
     * come, so the chart is redrawn here.
     */
    View.OnClickListener activeCallOnClickListener = new View.OnClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onClick(View view) {
            setActiveCall(true);
            toggleCall();
            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                controllGraphDrawForView();
            }
        }
    };

    /**
     * Mirror of the active tab listener for slot 1.
     */
    View.OnClickListener inactiveCallOnClickListener = new View.OnClickListener() {

        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        public void onClick(View view) {
            setActiveCall(false);
            toggleCall();
            if (AppCoreInstances.getSIPAccountManager().getTotalCalls() == 0) {
                controllGraphDrawForView();
            }
        }
    };


    /**
     * Styles only: the selected button gets the plain background and white text, the other gets
     * the "click" background and the selected text colour.
     */
    private void toggleCall() {
        if (isActiveCall()) {
            btnInactiveCall.setBackgroundResource(com.sbsoftphonesdk.R.drawable.call_selector_right_click);
            btnActiveCall.setBackgroundResource(com.sbsoftphonesdk.R.drawable.call_selector_left);
            btnInactiveCall.setTextColor(getResources().getColor(com.sbsoftphonesdk.R.color.call_selector_selected_text_color));
            btnActiveCall.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
        } else {
            btnActiveCall.setBackgroundResource(com.sbsoftphonesdk.R.drawable.call_selector_left_click);
            btnInactiveCall.setBackgroundResource(com.sbsoftphonesdk.R.drawable.call_selector_right);
            btnActiveCall.setTextColor(getResources().getColor(com.sbsoftphonesdk.R.color.call_selector_selected_text_color));
            btnInactiveCall.setTextColor(getResources().getColor(com.sb.sdk.R.color.white));
        }

    }

    /**
     * Maps the selected tab to a slot: the active tab draws slot 0, the inactive tab draws slot 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void controllGraphDrawForView() {
        if (isActiveCall()) {
            setViewForDrawingGraphs(0);
        } else {
            setViewForDrawingGraphs(1);
        }
    }

    /**
     * Shows the charts if any list in the slot has at least two points, since a single point
     * cannot form a line; otherwise it shows the "no statistics" text. For example, one recorded
     * sample leaves each list at size 1, so the placeholder stays visible.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setViewForDrawingGraphs(int position) {
        if (AppCoreInstances.LatencyEntries[position].size() > 1 || AppCoreInstances.PacketsTX[position].size() > 1 || AppCoreInstances.PacketsRX[position].size() > 1 ||
                AppCoreInstances.JitterTX[position].size() > 1 || AppCoreInstances.JitterRX[position].size() > 1 || AppCoreInstances.LostRX[position].size() > 1 ||
                AppCoreInstances.LostTX[position].size() > 1 || AppCoreInstances.ThroughputTX[position].size() > 1 || AppCoreInstances.ThroughputRX[position].size() > 1 ||
                AppCoreInstances.DiscardedEntries[position].size() > 1) {
            tvNoCallStatistics.setVisibility(View.GONE);
            callStatisticsContainer.setVisibility(View.VISIBLE);
            drawGraphs(position);
            Log.wtf("stats_dev", "Lists are not empty");
        } else {
            tvNoCallStatistics.setVisibility(View.VISIBLE);
            callStatisticsContainer.setVisibility(View.GONE);
            Log.wtf("stats_dev", "Lists are Empty ");
        }
    }

    /**
     * Entry point for other components to post statistics messages. It is null when no instance is
     * alive.
     */
    public static Handler getCallStatisticsHandler() {
        return callStatisticsHandler;
    }


    /**
     * Processes messages with what == 2. action_type 0 closes the screen; 1 and 2 carry a new
     * ArrayList of CallModel in msg.obj. The method matches the models to slots, records their
     * samples, and returns false only when a needed position is still -1.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public boolean handleMessage(Message msg) {
        // Read once from the SIP account manager. This count, not the size of the list received,
        // chooses the branch below.
        int totalCalls = AppCoreInstances.getSIPAccountManager().getTotalCalls();
        switch (msg.what) {
            case 2:
                switch (msg.getData().getInt("action_type")) {
                    case 0:
                        finishCallStatisticsActivity();
                        return true;
                    case 2:
                        if (totalCalls == 1) {
                            noCall = true;
                        }
                        // falls through to redraw with the received call models
                    case 1:
                        // Replaces the list held since onCreate or the last message. The email
                        // builder in onFinishDialog reads this same field.
                        callModels = (ArrayList<CallModel>) msg.obj;
                        if (callModels.size() > 0) {
                            // With a single model, that model is the active call whatever its own
                            // flag says.
                            if (callModels.size() == 1) {
                                index[0] = 0;
                            }
                            // With two or more models, each model's isActiveCall flag sends it to
                            // position 0 or 1. If two models report the same flag, the later one
                            // wins that position.
                            if (callModels.size() > 1) {
                                for (CallModel callModel : callModels) {
                                    if (callModel.isActiveCall()) {
                                        index[0] = callModels.indexOf(callModel);
                                    } else {
                                        index[1] = callModels.indexOf(callModel);
                                    }
                                }
                            }
                            // Compares the new call count with the flags left by the previous
                            // message to pick one of three paths: record samples directly, clear
                            // slot 0 first, or swap the slots.
                            switch (totalCalls) {
                                case 0:
                                    noCall = true;
                                    isOneCall = false;
                                    isTwoCalls = false;
                                    break;
                                case 1:
                                    if (index[0] == -1)
                                        return false;
                                    else {
                                        // The first sample after a period with no calls starts
                                        // from empty slot-0 lists, so a new call does not continue
                                        // the old call's lines.
                                        if (noCall) {
                                            reinitializeActiveCallChart();
                                        }
                                        // Going from two calls to one: the remaining call's
                                        // history may sit in slot 1, so the slots are exchanged by
                                        // the task rather than recorded directly.
                                        if (isTwoCalls) {
                                            new swapListAsyncExecution().execute();
                                        } else {
                                            setActiveCallData(callModels.get(index[0]));
                                        }
                                        noCall = false;
                                        isOneCall = true;
                                        isTwoCalls = false;
                                    }
                                    break;
                                case 2:
                                    // Both positions must be known before two calls can be
                                    // recorded.
                                    if (index[0] == -1 || index[1] == -1)
                                        return false;
                                    else {
                                        // If two calls were already running and at least one
                                        // position matches the previous update, the roles are
                                        // taken as unchanged and both samples are recorded.
                                        // Otherwise, coming from one call or with both positions
                                        // changed, the slot histories are swapped first.
                                        if (!isOneCall && (tempActiveCall == index[0] || tempInactiveCall == index[1])) {
                                            setActiveCallData(callModels.get(index[0]));
                                            setInactiveCallData(callModels.get(index[1]));
                                        } else {
                                            new swapListAsyncExecution().execute();
                                        }
                                        noCall = false;
                                        isOneCall = false;
                                        isTwoCalls = true;
                                        // Remembered for the next two-call message. These are
                                        // static, so the comparison carries over from one activity
                                        // instance to the next.
                                        tempActiveCall = index[0];
                                        tempInactiveCall = index[1];
                                    }
                                    break;
                            }
                        }
                        break;
                }
                break;

        }
        return true;
    }

    // Using this method we can check the array list size
    // and if the size is 30 we swap the current list
    // And push the values here
    // Older value get pushed in older index
    // And newest value gets pushed in newest index
    private List<Entry> pushEntry(List<Entry> chartList, Entry input) {
        // When the list is full, it is replaced by a copy without its oldest point before the new
        // one is added. For example, 30 points at t=1..30 plus a point at t=31 give 30 points at
        // t=2..31. The caller must store the returned list, because it may be a different object.
        if (chartList.size() == maxSize) {
            chartList = swapEntry(chartList);
        }
        // A list below 30 is extended in place and returned as the same object.
        chartList.add(input);
        return chartList;
    }


    // Using this method we swap the current values with next values
    private List<Entry> swapEntry(List<Entry> input) {
        // Builds a fresh, shorter list from the entries after the first one.
        int size = input.size();
        List<Entry> temp = new ArrayList<Entry>();
        // The loop copies input[1..size-1] into a new list, so the result has one fewer element.
        // For example, a list of 30 comes back with 29 entries, the old second entry first.
        for (int index = 0; index < size - 1; index++) {
            if (index == (size - 1)) {
                temp.remove(index - 1);
            } else {
                temp.add(index, input.get(index + 1));
            }
        }
        return temp;
    }

    /**
     * Exchanges the two slot references inside the shared array itself, so every reader of
     * AppCoreInstances sees the swap, and the lists' contents are not copied.
     */
    private void swapCallStatisticsList(List[] list) {
        List object = list[0];
        list[0] = list[1];
        list[1] = object;
    }

    /**
     * Same exchange for the pair of last-recorded durations, so each duration stays with its
     * slot's lists.
     */
    private void swapCallStatisticsTemp(long[] list) {
        long object = list[0];
        list[0] = list[1];
        list[1] = object;
    }

    private void sortGraphArray(int index) {
        Collections.sort(AppCoreInstances.LatencyEntries[index]);
        Collections.sort(AppCoreInstances.PacketsTX[index]);
        Collections.sort(AppCoreInstances.PacketsRX[index]);
        Collections.sort(AppCoreInstances.LostTX[index]);
        Collections.sort(AppCoreInstances.LostRX[index]);
        Collections.sort(AppCoreInstances.JitterTX[index]);
        Collections.sort(AppCoreInstances.JitterRX[index]);
        Collections.sort(AppCoreInstances.ThroughputTX[index]);
        Collections.sort(AppCoreInstances.ThroughputRX[index]);
        Collections.sort(AppCoreInstances.DiscardedEntries[index]);
    }

    /**
     * Runs the slot swap later on the main thread. onPreExecute raises swapInProgress at once; the
     * swap itself runs in onPostExecute, after the current handleMessage call has returned.
     */
    class swapListAsyncExecution extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // The flag is raised on the calling thread; until the swap below finishes, samples from
            // handleMessage are ignored.
            swapInProgress = true;
        }

        /**
         * No background work; the task is used only to delay the swap until onPostExecute.
         */
        @Override
        protected Void doInBackground(Void... aVoid) {
            return null;
        }

        /**
         * Swaps every shared slot array and then records fresh samples for the new order. The
         * positions and call list are read from the fields at this later time, not at the time the
         * task was started.
         */
        @RequiresApi(api = Build.VERSION_CODES.N)
        @Override
        protected void onPostExecute(Void aVoid) {
            swapCallStatisticsLists();
            // On the one-call path, handleMessage sets isOneCall to true right after starting this
            // task, so here slot 0 is cleared after the swap and its duration marker reset before
            // the active call's sample is recorded.
            if (isOneCall) {
                reinitializeActiveCallChart();
            }
            // The call count is read again here, since it may have changed while the swap was
            // waiting.
            switch (AppCoreInstances.getSIPAccountManager().getTotalCalls()) {
                case 1:
                    setActiveCallData(callModels.get(index[0]));
                    break;
                case 2:
                    setActiveCallData(callModels.get(index[0]));
                    setInactiveCallData(callModels.get(index[1]));
                    break;

            }
        }
    }

    /**
     * Swaps slots 0 and 1 in the header strings, the ten chart lists and the duration markers
     * together, so everything for a call moves as one unit. It then clears swapInProgress so that
     * the setters that follow in onPostExecute can record again.
     */
    private void swapCallStatisticsLists() {
        swapCallStatisticsList(AppCoreInstances.StringEntries);
        swapCallStatisticsList(AppCoreInstances.LatencyEntries);
        swapCallStatisticsList(AppCoreInstances.DiscardedEntries);
        swapCallStatisticsList(AppCoreInstances.PacketsTX);
        swapCallStatisticsList(AppCoreInstances.PacketsRX);
        swapCallStatisticsList(AppCoreInstances.LostTX);
        swapCallStatisticsList(AppCoreInstances.LostRX);
        swapCallStatisticsList(AppCoreInstances.JitterTX);
        swapCallStatisticsList(AppCoreInstances.JitterRX);
        swapCallStatisticsList(AppCoreInstances.ThroughputTX);
        swapCallStatisticsList(AppCoreInstances.ThroughputRX);

        swapCallStatisticsTemp(AppCoreInstances.tempTime);
        swapInProgress = false;
    }

    /**
     * Parses the active call's statistics into the scratch fields. It stores header strings and
     * queues one chart point per metric only when the call duration differs from the last one
     * recorded for slot 0, so at most one point per duration value is kept. The x value of every
     * point is the call duration.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setActiveCallData(CallModel callModel) {
        // While a swap is pending, the sample is dropped, and tempTime[0] is not updated either.
        if (!swapInProgress) {
            if (callModel != null && callModel.getCallStatistics() != null) {
                latency = callModel.getCallStatistics().getLatency();
                time = callModel.getCallDuration();
                // The helpers that remove the percentage sign and parse throughput return 0 for a
                // null string.
                discard = removePercentageSign(callModel.getCallStatistics().getRx().getDiscard());
                packetsTX = callModel.getCallStatistics().getSentPacket();
                packetsRX = callModel.getCallStatistics().getReceivedPacket();
                // A missing jitter string counts as 0. A non-numeric one makes Float.parseFloat
                // throw NumberFormatException.
                jitterTX = Float.parseFloat(callModel.getCallStatistics().getTx().getJitter() != null ? callModel.getCallStatistics().getTx().getJitter() : "0");
                jitterRX = Float.parseFloat(callModel.getCallStatistics().getRx().getJitter() != null ? callModel.getCallStatistics().getRx().getJitter() : "0");
                lostTX = removePercentageSign(callModel.getCallStatistics().getTx().getPacketLoss());
                lostRX = removePercentageSign(callModel.getCallStatistics().getRx().getPacketLoss());
                throughputTX = parseThroughput(callModel.getCallStatistics().getTx().getThroughput());
                throughputRX = parseThroughput(callModel.getCallStatistics().getRx().getThroughput());
                // The same duration is seen again when updates arrive faster than the duration
                // changes; such repeats add no point and leave the header as it is.
                if (AppCoreInstances.tempTime[0] != time) {

                    AppCoreInstances.StringEntries[0] = new ArrayList<>();
                    AppCoreInstances.StringEntries[0].add(callModel.getCallStatistics().getMyExtension());
                    AppCoreInstances.StringEntries[0].add(callModel.getCallStatistics().getRemotePeer());
                    AppCoreInstances.StringEntries[0].add(callModel.getCallStatistics().getDomain());
                    AppCoreInstances.StringEntries[0].add(String.valueOf(callModel.getCallStatistics().getCallDuration()));
                    AppCoreInstances.StringEntries[0].add(getDateCurrentTimeZone(callModel.getCallTime().longValue()));
                    AppCoreInstances.StringEntries[0].add(callModel.getCallStatistics().isSecured() ? getResources().getString(com.sbsoftphonesdk.R.string.call_statistics_security_status_secured) : getResources().getString(com.sbsoftphonesdk.R.string.call_statistics_security_status_not_secured));
                    AppCoreInstances.StringEntries[0].add(callModel.getCallStatistics().getCodec());

                    // The values are copied into Entry objects now because the float fields are
                    // shared with setInactiveCallData and may be overwritten before the task runs.
                    // The order must match data[0..9] in onPostExecute.
                    new updateActiveCallStatistics().execute(new Entry(time, latency), new Entry(time, packetsTX), new Entry(time, packetsRX),
                            new Entry(time, lostTX), new Entry(time, lostRX), new Entry(time, jitterTX), new Entry(time, jitterRX),
                            new Entry(time, throughputTX), new Entry(time, throughputRX), new Entry(time, discard));

                }
                // Updated even when nothing was queued, so the next sample with the same duration
                // is skipped as well.
                AppCoreInstances.tempTime[0] = time;
            }
        }
    }


    /**
     * Same as setActiveCallData, for slot 1, with tempTime[1] and the inactive-call update task.
     * It writes the same shared scratch fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void setInactiveCallData(CallModel callModel) {
        if (!swapInProgress) {
            if (callModel != null && callModel.getCallStatistics() != null) {
                latency = callModel.getCallStatistics().getLatency();
                time = callModel.getCallDuration();
                discard = removePercentageSign(callModel.getCallStatistics().getRx().getDiscard());
                packetsTX = callModel.getCallStatistics().getSentPacket();
                packetsRX = callModel.getCallStatistics().getReceivedPacket();
                jitterTX = Float.parseFloat(callModel.getCallStatistics().getTx().getJitter() != null ? callModel.getCallStatistics().getTx().getJitter() : "0");
                jitterRX = Float.parseFloat(callModel.getCallStatistics().getRx().getJitter() != null ? callModel.getCallStatistics().getRx().getJitter() : "0");
                lostTX = removePercentageSign(callModel.getCallStatistics().getTx().getPacketLoss());
                lostRX = removePercentageSign(callModel.getCallStatistics().getRx().getPacketLoss());
                throughputTX = parseThroughput(callModel.getCallStatistics().getTx().getThroughput());
                throughputRX = parseThroughput(callModel.getCallStatistics().getRx().getThroughput());
                // Only a new duration for slot 1 rebuilds the header list and queues new points.
                if (AppCoreInstances.tempTime[1] != time) {

                    AppCoreInstances.StringEntries[1] = new ArrayList<>();
                    AppCoreInstances.StringEntries[1].add(callModel.getCallStatistics().getMyExtension());
                    AppCoreInstances.StringEntries[1].add(callModel.getCallStatistics().getRemotePeer());
                    AppCoreInstances.StringEntries[1].add(callModel.getCallStatistics().getDomain());
                    AppCoreInstances.StringEntries[1].add(String.valueOf(callModel.getCallStatistics().getCallDuration()));
                    AppCoreInstances.StringEntries[1].add(getDateCurrentTimeZone(callModel.getCallTime().longValue()));
                    AppCoreInstances.StringEntries[1].add(callModel.getCallStatistics().isSecured() ? getResources().getString(com.sbsoftphonesdk.R.string.call_statistics_security_status_secured) : getResources().getString(com.sbsoftphonesdk.R.string.call_statistics_security_status_not_secured));
                    AppCoreInstances.StringEntries[1].add(callModel.getCallStatistics().getCodec());

                    // The order of the ten entries is the same as in setActiveCallData and must
                    // match data[0..9] in the update task's onPostExecute.
                    new updateInActiveCallStatistics().execute(new Entry(time, latency), new Entry(time, packetsTX), new Entry(time, packetsRX),
                            new Entry(time, lostTX), new Entry(time, lostRX), new Entry(time, jitterTX), new Entry(time, jitterRX),
                            new Entry(time, throughputTX), new Entry(time, throughputRX), new Entry(time, discard));

                }
                AppCoreInstances.tempTime[1] = time;
            }
        }
    }

    /**
     * Empties slot 0's header and chart lists in place and resets its duration marker. Lists in
     * slot 1 are not touched.
     */
    private void reinitializeActiveCallChart() {
        AppCoreInstances.StringEntries[0].clear();
        AppCoreInstances.LatencyEntries[0].clear();
        AppCoreInstances.DiscardedEntries[0].clear();
        AppCoreInstances.PacketsTX[0].clear();
        AppCoreInstances.PacketsRX[0].clear();
        AppCoreInstances.LostTX[0].clear();
        AppCoreInstances.LostRX[0].clear();
        AppCoreInstances.JitterTX[0].clear();
        AppCoreInstances.JitterRX[0].clear();
        AppCoreInstances.ThroughputTX[0].clear();
        AppCoreInstances.ThroughputRX[0].clear();
        // A marker of 0 means the next sample is recorded unless its duration is also 0. For
        // example, a first sample at duration 0 would compare equal and be skipped.
        AppCoreInstances.tempTime[0] = 0;
    }

    /**
     * Carries one sample per metric to the main thread. doInBackground only keeps the array;
     * onPostExecute appends each entry to its slot-0 list through pushEntry and redraws the
     * selected slot.
     */
    class updateActiveCallStatistics extends AsyncTask<Entry, Void, Void> {
        private Entry[] data;

        @Override
        protected Void doInBackground(Entry... data) {
            this.data = data;
            return null;
        }

        /**
         * Each assignment is needed because pushEntry returns a new, shorter list once a list has
         * reached 30 points.
         */
        @Override
        protected void onPostExecute(Void result) {
            AppCoreInstances.LatencyEntries[0] = pushEntry(AppCoreInstances.LatencyEntries[0], data[0]);//latency
            AppCoreInstances.PacketsTX[0] = pushEntry(AppCoreInstances.PacketsTX[0], data[1]);//packet sent
            AppCoreInstances.PacketsRX[0] = pushEntry(AppCoreInstances.PacketsRX[0], data[2]);//packet received
            AppCoreInstances.LostTX[0] = pushEntry(AppCoreInstances.LostTX[0], data[3]);//packet loss tx
            AppCoreInstances.LostRX[0] = pushEntry(AppCoreInstances.LostRX[0], data[4]);//packet loss rx
            AppCoreInstances.JitterTX[0] = pushEntry(AppCoreInstances.JitterTX[0], data[5]);//jitter tx
            AppCoreInstances.JitterRX[0] = pushEntry(AppCoreInstances.JitterRX[0], data[6]);//jitter rx
            AppCoreInstances.ThroughputTX[0] = pushEntry(AppCoreInstances.ThroughputTX[0], data[7]);//throughput tx
            AppCoreInstances.ThroughputRX[0] = pushEntry(AppCoreInstances.ThroughputRX[0], data[8]);//throughput rx
            AppCoreInstances.DiscardedEntries[0] = pushEntry(AppCoreInstances.DiscardedEntries[0], data[9]);//discarded packet rx
            // Redrawing is limited to API 24 and up because the drawing path uses android.icu
            // classes and is marked with RequiresApi N.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                controllGraphDrawForView();
            }
        }
    }

    /**
     * Counterpart of updateActiveCallStatistics that appends to the slot-1 lists.
     */
    class updateInActiveCallStatistics extends AsyncTask<Entry, Void, Void> {
        private Entry[] data;

        @Override
        protected Void doInBackground(Entry... data) {
            this.data = data;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            AppCoreInstances.LatencyEntries[1] = pushEntry(AppCoreInstances.LatencyEntries[1], data[0]);//latency
            AppCoreInstances.PacketsTX[1] = pushEntry(AppCoreInstances.PacketsTX[1], data[1]);//packet sent
            AppCoreInstances.PacketsRX[1] = pushEntry(AppCoreInstances.PacketsRX[1], data[2]);//packet received
            AppCoreInstances.LostTX[1] = pushEntry(AppCoreInstances.LostTX[1], data[3]);//packet loss tx
            AppCoreInstances.LostRX[1] = pushEntry(AppCoreInstances.LostRX[1], data[4]);//packet loss rx
            AppCoreInstances.JitterTX[1] = pushEntry(AppCoreInstances.JitterTX[1], data[5]);//jitter tx
            AppCoreInstances.JitterRX[1] = pushEntry(AppCoreInstances.JitterRX[1], data[6]);//jitter rx
            AppCoreInstances.ThroughputTX[1] = pushEntry(AppCoreInstances.ThroughputTX[1], data[7]);//throughput tx
            AppCoreInstances.ThroughputRX[1] = pushEntry(AppCoreInstances.ThroughputRX[1], data[8]);//throughput rx
            AppCoreInstances.DiscardedEntries[1] = pushEntry(AppCoreInstances.DiscardedEntries[1], data[9]);//discarded packet rx
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                controllGraphDrawForView();
            }
        }
    }

    /**
     * Takes the second space-separated token and strips everything except digits and dots before
     * parsing. For example, "loss 3.2%" gives tokens ["loss", "3.2%"], then "3.2", then 3.2f. Null
     * gives 0; a string with no space throws ArrayIndexOutOfBoundsException, and a token with no
     * digits makes parseFloat throw NumberFormatException.
     */
    private float removePercentageSign(String inputString) {
        if (inputString != null) {
            String[] arrString = inputString.split(" ");
            arrString[1] = arrString[1].replaceAll("[^\\d.]", "");
            return Float.parseFloat(arrString[1]);
        }
        return 0;
    }

    /**
     * Splits on "/", keeps only digits and dots on each side, and divides the two numbers. For
     * example, "64 kbps/2" gives 64 / 2 = 32. Null gives 0. A right side of "0" divides by zero
     * and yields Infinity or NaN rather than throwing.
     */
    private float parseThroughput(String inputString) {
        if (inputString != null) {
            String[] arrThroughputString = inputString.split("/");
            arrThroughputString[0] = arrThroughputString[0].replaceAll("[^\\d.]", "");
            arrThroughputString[1] = arrThroughputString[1].replaceAll("[^\\d.]", "");
            return Float.parseFloat(arrThroughputString[0]) / Float.parseFloat(arrThroughputString[1]);
        } else {
            return 0;
        }
    }


    /**
     * Runs when the send-log dialog closes. Only when TAG_RESULT is true is an email body built
     * from each call's prettified statistics, grouped under "Active Call" and "Inactive Call".
     * With one model that model counts as active; with more than two the body stays empty but the
     * email is still composed.
     */
    DialogAlert.OnFinishDialog onFinishDialog = new DialogAlert.OnFinishDialog() {
        @Override
        public void onFinishDialog(Bundle arguments) {
            if (arguments.getBoolean("TAG_RESULT")) {
                String subject = getResources().getString(R.string.app_name) + " Android Edition v6.0.1 - log";
                StringBuilder activeCallStatistics = new StringBuilder("Active Call:\n");
                StringBuilder inactiveCallStatistics = new StringBuilder("Inactive Call:\n");
                String emailBody = "";
                if (callModels != null && callModels.size() > 0) {
                    if (callModels.size() == 1) {
                        activeCallStatistics.append(callModels.get(0).getCallStatistics().getPrettifiedCallStatistics()).append("\n");
                        emailBody = activeCallStatistics.toString();
                    } else if (callModels.size() == 2) {
                        for (CallModel callModel : callModels) {
                            if (callModel.isActiveCall()) {
                                activeCallStatistics.append(callModel.getCallStatistics().getPrettifiedCallStatistics());
                                activeCallStatistics.append("\n");
                            } else {
                                inactiveCallStatistics.append(callModel.getCallStatistics().getPrettifiedCallStatistics());
                                inactiveCallStatistics.append("\n");
                            }
                        }

                        emailBody = activeCallStatistics.toString() + inactiveCallStatistics.toString();
                    }
                    composeEmail(new String[]{"support@softphone.example"}, subject, null, emailBody, null);
                }

            }

        }
    };


    /**
     * Asks the user to confirm before sending. The dialog is kept in a field so that onPause can
     * dismiss it, and its result goes to onFinishDialog.
     */
    private void sendCallStatistics() {
        dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(onFinishDialog);
        Bundle bundle = new Bundle();
        bundle.putString("args_title", getResources().getString(com.sbsoftphonesdk.R.string.send_log_to_title));
        bundle.putString("args_message", getResources().getString(com.sbsoftphonesdk.R.string.send_log_to_support_message));
        bundle.putInt("args_type", 0);
        dialogAlert.setArguments(bundle);
        dialogAlert.show(getSupportFragmentManager(), "Delete Dialog");
    }

    /**
     * Returns the value cast to String, or "" for null. A value that is not a String makes the
     * cast throw ClassCastException.
     */
    private String checkStringNullOrEmpty(Object input) {
        if (input != null) {
            return (String) input;
        }
        return "";
    }

    /**
     * Overload with the same name that parses a number instead: null gives 0, and a non-numeric
     * string throws NumberFormatException.
     */
    private float checkStringNullOrEmpty(String input) {
        if (input != null) {
            return Float.parseFloat(input);
        }
        return 0;
    }

    /**
     * Treats the timestamp as seconds since the epoch, so it is multiplied by 1000. The result is
     * formatted as "day month year time zone" in the device's default zone and locale; any
     * exception gives "".
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public String getDateCurrentTimeZone(long timestamp) {
        try {
            Calendar calendar = Calendar.getInstance();
            TimeZone tz = TimeZone.getDefault();
            calendar.setTimeInMillis(timestamp * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm:ss z");
            Date currenTimeZone = calendar.getTime();
            return sdf.format(currenTimeZone);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The send button appears only when either slot has at least two latency points, which is the
     * same threshold setViewForDrawingGraphs uses for showing charts. The menu is built when the
     * screen opens, so later data does not change the button by itself.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(com.sbsoftphonesdk.R.menu.menu_call_statistics, menu);
        MenuItem menuItem=menu.findItem(com.sbsoftphonesdk.R.id.send_button);
        if (AppCoreInstances.LatencyEntries[0].size() > 1 ||AppCoreInstances.LatencyEntries[1].size() > 1) {
            menuItem.setVisible(true);
        }else{
            menuItem.setVisible(false);
        }
        return true;
    }


    /**
     * Just finishes the activity; the shared chart lists and the static handler reference stay as
     * they are until onDestroy.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * The up arrow behaves like back, and the send button opens the confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case com.sbsoftphonesdk.R.id.send_button:
                sendCallStatistics();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
