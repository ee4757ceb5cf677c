/*
 * Shows a live overview of the device: name, maker, model and OS, CPU and memory gauges, a disk
 * free/used pie chart, and network details with a spinner for each field. While the activity is
 * resumed, a main-thread Runnable reposts itself every second and starts a DeviceDataAsyncTask
 * when none is running. The task reads the info manager's model into fields off the main thread.
 * It then fills the views if Wi-Fi is connected, or shows placeholders if not. Other components
 * use getHandler to send action 1, which rebuilds the manager and restarts polling, or action 2,
 * which stops polling and shows placeholders.
 */
package com.sb.app.application.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.sb.app.common.BaseActivity;
import com.sb.sdk.aeroprobe.ApMessageDeviceInformationManager;
import com.sb.sdk.aeroprobe.models.ApDeviceInfoModel;
import com.sbsoftphonesdk.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class DeviceOverview extends BaseActivity implements Handler.Callback {
    /**
     * Static so other components can message the activity without holding a reference to it. It is
     * set in onCreate, cleared in onDestroy, and replaced by each new instance.
     */
    private static Handler deviceOverviewHandler;
    /**
     * This and fetchDataThread are replaced together whenever polling starts. removeCallbacks only
     * stops the loop when given the same handler and runnable that posted it.
     */
    private Handler dataFetchHandler;
    private Thread fetchDataThread;
    /**
     * True between onResume and onPause. handleMessage reads it so that action 1 restarts polling
     * only while the screen is visible.
     */
    private boolean resumed;
    private LinearLayout cpuContainer;
    private TextView deviceNameTV, manufacturerTV, deviceModelTV, deviceOSTV;
    private TextView connectedStatusTV, ssidTV, ipTV, subnetTV, gatewayTV, dnsTV, externalIPTV, upSpeedTV, downSpeedTV;
    private AVLoadingIndicatorView aviConnectedStatus, aviSSID, aviIPAddress, aviSubnetMask, aviDefaultGateway,
            aviDNSServer, aviExternalIP, aviUpSpeed, aviDownSpeed;
    private SpeedView cpuUsageGuage;
    private SpeedView memoryUsageGuage;
    private PieChart diskPieChart;
    /**
     * Holds the latest fetch. Its status decides whether the next one-second pass may start
     * another.
     */
    private DeviceDataAsyncTask deviceDataAsyncTask;
    private ApMessageDeviceInformationManager apMessageDeviceInformationManager;
    /**
     * These fields are written by fetchAllData on a pool thread and read by the view setters on
     * the main thread after the task finishes.
     */
    private String deviceName, deviceOS, manufacturer, deviceModel;
    private float cpuUsage, memoryUsage, diskFreeSpace, diskUsedSpace;
    private String connectedStatus, ssid, ip, subnet, gateway, dns, externalIP, upSpeed, downSpeed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_overview_activity);
        // The model is initialised here, before any fetch reads it. handleMessage action 1 repeats
        // this pair of calls for a fresh manager.
        apMessageDeviceInformationManager = new ApMessageDeviceInformationManager();
        apMessageDeviceInformationManager.initDeviceInfoModel();

        //handler for messages from other components
        deviceOverviewHandler = new Handler(this);

        //init views
        cpuContainer = findViewById(R.id.cpu_container);
        deviceNameTV = findViewById(R.id.device_name);
        manufacturerTV = findViewById(R.id.manufacturer);
        deviceModelTV = findViewById(R.id.device_model);
        deviceOSTV = findViewById(R.id.device_os);
        cpuUsageGuage = findViewById(R.id.cpu_speed_View);
        // The CPU container is shown only below Android 8.0 (API 26) and hidden from then on,
        // though setDataCPUGuage still updates the gauge inside it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            cpuContainer.setVisibility(View.VISIBLE);
        } else {
            cpuContainer.setVisibility(View.GONE);
        }
        memoryUsageGuage = findViewById(R.id.memory_speed_View);
        diskPieChart = findViewById(R.id.disk_chart);
        connectedStatusTV = findViewById(R.id.connected_status);
        ssidTV = findViewById(R.id.ssid);
        ipTV = findViewById(R.id.ip_address);
        subnetTV = findViewById(R.id.subnet_mask);
        gatewayTV = findViewById(R.id.default_gateway);
        dnsTV = findViewById(R.id.dns_server);
        externalIPTV = findViewById(R.id.external_ip);
        upSpeedTV = findViewById(R.id.up_speed);
        downSpeedTV = findViewById(R.id.down_speed);
        aviConnectedStatus = findViewById(R.id.avi_connected_status);
        aviSSID = findViewById(R.id.avi_ssid);
        aviIPAddress = findViewById(R.id.avi_ip_address);
        aviSubnetMask = findViewById(R.id.avi_subnet_mask);
        aviDefaultGateway = findViewById(R.id.avi_default_gateway);
        aviDNSServer = findViewById(R.id.avi_dns_server);
        aviExternalIP = findViewById(R.id.avi_external_ip);
        aviUpSpeed = findViewById(R.id.avi_up_speed);
        aviDownSpeed = findViewById(R.id.avi_down_speed);

        //init disk utilization pie chart
        initDiskPieChart();
    }

    /*start the repeated device data fetch*/
    @Override
    public void onResume() {
        super.onResume();
        // Each resume builds a fresh handler and runnable, then posts the first pass to the main
        // thread.
        resumed = true;
        startFetchDataThread();
        dataFetchHandler.post(fetchDataThread);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the task and removing the pending post stops polling. Nothing restarts it
        // until the next resume.
        resumed = false;
        if (deviceDataAsyncTask != null) {
            deviceDataAsyncTask.cancel(true);
        }
        dataFetchHandler.removeCallbacks(fetchDataThread);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once this is cleared, getHandler returns null, so senders have to check for null before
        // posting.
        deviceOverviewHandler = null;
    }

    public static Handler getHandler() {
        return deviceOverviewHandler;
    }

    /*periodically fetch the device data, every 1000ms*/
    private void startFetchDataThread() {
        // Created on the calling thread, which is the main thread in onResume, so every pass runs
        // there.
        dataFetchHandler = new Handler();
        // Used as a Runnable. The first pass is posted to dataFetchHandler, then each pass reposts
        // itself 1000 ms later, giving one pass per second until the callbacks are removed.
        fetchDataThread = new Thread() {
            @Override
            public void run() {
                if (deviceDataAsyncTask == null
                        || deviceDataAsyncTask.getStatus() == AsyncTask.Status.FINISHED) {
                    deviceDataAsyncTask = new DeviceDataAsyncTask();
                    // A new fetch begins only after the earlier one has finished.
                    deviceDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                dataFetchHandler.postDelayed(this, 1000);
            }

        };
    }

    private void setDataCPUGuage() {
        cpuUsageGuage.speedTo(cpuUsage);
    }

    private void setDataMemoryGuage() {
        memoryUsageGuage.speedTo(memoryUsage);
    }

    /**
     * Sets up the chart's look once; each refresh only swaps its data. Percent values are on, so
     * slices show shares of the total. Entry labels are off, so the GiB labels appear only in the
     * legend below the chart.
     */
    private void initDiskPieChart() {
        diskPieChart.setUsePercentValues(true);
        diskPieChart.getDescription().setEnabled(false);
        diskPieChart.setExtraOffsets(2, 2, 2, 2);
        diskPieChart.setDragDecelerationFrictionCoef(0.95f);
        diskPieChart.setCenterText("Disk Utilities");
        diskPieChart.setDrawHoleEnabled(false);
        diskPieChart.setTransparentCircleColor(Color.WHITE);
        diskPieChart.setTransparentCircleAlpha(55);
        diskPieChart.setHoleRadius(29f);
        diskPieChart.setTransparentCircleRadius(10f);
        diskPieChart.setDrawCenterText(false);
        diskPieChart.setRotationAngle(0);
        diskPieChart.setRotationEnabled(false);
        diskPieChart.setHighlightPerTapEnabled(false);
        diskPieChart.setOnChartValueSelectedListener(null);
        diskPieChart.setDrawEntryLabels(false);
        Legend l = diskPieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setTextSize(14f);
        l.setXEntrySpace(10f);
        l.setYEntrySpace(10f);
        l.setYOffset(0f);
        diskPieChart.setEntryLabelColor(Color.WHITE);
        diskPieChart.setEntryLabelTextSize(26f);
    }

    /**
     * Rebuilds the two-slice data set from the last fetched sizes. For example, free 30 and used
     * 90 give slices of 25% and 75%, with legend text such as "Free Space: 30.0 GiB". The first
     * colour goes to free space and the second to used, matching the entry order.
     */
    private void setDataDiskPie() {
        ArrayList<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(diskFreeSpace, "Free Space: " + diskFreeSpace + " GiB"));
        entries.add(new PieEntry(diskUsedSpace, "Used Space: " + diskUsedSpace + " GiB"));
        PieDataSet dataSet = new PieDataSet(entries, "Disk Utilization");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(0f);
        dataSet.setIconsOffset(new MPPointF(0, 0));
        dataSet.setSelectionShift(0f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.meter_center_blue));
        colors.add(getResources().getColor(R.color.disk_red));
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        diskPieChart.setData(data);
        diskPieChart.highlightValues(null);
        diskPieChart.invalidate();
    }

    /**
     * Device details, gauges and chart are filled every time. A network field swaps its spinner
     * for text only when its value is non-empty; an empty value leaves that field's spinner and
     * text view as they were. The manufacturer is upper-cased here, unlike in setEmptyData.
     */
    private void setAllData() {
        deviceNameTV.setText(deviceName);
        manufacturerTV.setText(manufacturer.toUpperCase());
        deviceModelTV.setText(deviceModel);
        deviceOSTV.setText(deviceOS);
        setDataCPUGuage();
        setDataMemoryGuage();
        setDataDiskPie();
        if (!connectedStatus.isEmpty()) {
            aviConnectedStatus.hide();
            connectedStatusTV.setVisibility(View.VISIBLE);
            connectedStatusTV.setText(connectedStatus);
        }
        if (!ssid.isEmpty()) {
            aviSSID.hide();
            ssidTV.setVisibility(View.VISIBLE);
            ssidTV.setText(ssid);
        }
        if (!ip.isEmpty()) {
            aviIPAddress.hide();
            ipTV.setVisibility(View.VISIBLE);
            ipTV.setText(ip);
        }
        if (!subnet.isEmpty()) {
            aviSubnetMask.hide();
            subnetTV.setVisibility(View.VISIBLE);
            subnetTV.setText(subnet);
        }
        if (!gateway.isEmpty()) {
            aviDefaultGateway.hide();
            gatewayTV.setVisibility(View.VISIBLE);
            gatewayTV.setText(gateway);

        }

        if (!dns.isEmpty()) {
            aviDNSServer.hide();
            dnsTV.setVisibility(View.VISIBLE);
            dnsTV.setText(dns);

        }
        if (!externalIP.isEmpty()) {
            aviExternalIP.hide();
            externalIPTV.setVisibility(View.VISIBLE);
            externalIPTV.setText(externalIP);
        }

        if (!upSpeed.isEmpty()) {
            aviUpSpeed.hide();
            upSpeedTV.setVisibility(View.VISIBLE);
            upSpeedTV.setText(upSpeed);
        }

        if (!downSpeed.isEmpty()) {
            aviDownSpeed.hide();
            downSpeedTV.setVisibility(View.VISIBLE);
            downSpeedTV.setText(downSpeed);

        }
    }

    /**
     * Used when Wi-Fi is not connected and on action 2. It hides every spinner and shows fixed
     * placeholders such as NO, Unavailable and 0.000 instead of fetched network values. Device
     * details, gauges and chart still use the last fetched fields.
     */
    private void setEmptyData() {
        aviConnectedStatus.setVisibility(View.GONE);
        aviSSID.setVisibility(View.GONE);
        aviIPAddress.setVisibility(View.GONE);
        aviSubnetMask.setVisibility(View.GONE);
        aviDefaultGateway.setVisibility(View.GONE);
        aviDNSServer.setVisibility(View.GONE);
        aviExternalIP.setVisibility(View.GONE);
        aviUpSpeed.setVisibility(View.GONE);
        aviDownSpeed.setVisibility(View.GONE);

        connectedStatusTV.setVisibility(View.VISIBLE);
        ssidTV.setVisibility(View.VISIBLE);
        ipTV.setVisibility(View.VISIBLE);
        subnetTV.setVisibility(View.VISIBLE);
        gatewayTV.setVisibility(View.VISIBLE);
        dnsTV.setVisibility(View.VISIBLE);
        externalIPTV.setVisibility(View.VISIBLE);
        upSpeedTV.setVisibility(View.VISIBLE);
        downSpeedTV.setVisibility(View.VISIBLE);

        deviceNameTV.setText(deviceName);
        manufacturerTV.setText(manufacturer);
        deviceModelTV.setText(deviceModel);
        deviceOSTV.setText(deviceOS);
        setDataCPUGuage();
        setDataMemoryGuage();
        setDataDiskPie();
        connectedStatusTV.setText("NO");
        ssidTV.setText("Unavailable");
        ipTV.setText("Unavailable");
        subnetTV.setText("Unavailable");
        gatewayTV.setText("Unavailable");
        dnsTV.setText("Unavailable");
        externalIPTV.setText("Unavailable");
        upSpeedTV.setText("0.000");
        downSpeedTV.setText("0.000");
    }

    /***************
     * Reads the current device info model into the fields
     **************/
    private ApDeviceInfoModel fetchAllData() {
        // Runs on a pool thread from doInBackground. Float.parseFloat throws NumberFormatException
        // for text that is not a number, which ends the task with that exception. Manufacturer and
        // model come from Build, not from the model.
        deviceName = apMessageDeviceInformationManager.getDeviceInfoModel().getOwner();
        deviceOS = apMessageDeviceInformationManager.getDeviceInfoModel().getOs();
        manufacturer = Build.MANUFACTURER;
        deviceModel = Build.MODEL;
        cpuUsage = Float.parseFloat(apMessageDeviceInformationManager.getDeviceInfoModel().getCpu());
        memoryUsage = Float.parseFloat(apMessageDeviceInformationManager.getDeviceInfoModel().getMem());
        diskFreeSpace = Float.parseFloat(apMessageDeviceInformationManager.getDeviceInfoModel().getDisk().getFree());
        diskUsedSpace = Float.parseFloat(apMessageDeviceInformationManager.getDeviceInfoModel().getDisk().getUsed());
        connectedStatus = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getWifi().isStat();
        ssid = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getWifi().getSsid();
        ip = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getWifi().getIp();
        // Appending an empty string turns getSubnet's result into text, so a null result becomes
        // the text "null" rather than a null field.
        subnet = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getWifi().getSubnet() + "";
        gateway = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getGateway();
        dns = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getDns();
        externalIP = apMessageDeviceInformationManager.getDeviceInfoModel().getConn().getExtip();
        upSpeed = apMessageDeviceInformationManager.getDeviceInfoModel().getBw().getUp();
        downSpeed = apMessageDeviceInformationManager.getDeviceInfoModel().getBw().getDown();
        return apMessageDeviceInformationManager.getDeviceInfoModel();
    }

    /**
     * Only action 1 calls this, so the spinners stay up until a later fetch fills each non-empty
     * value.
     */
    private void inProgressState() {
        /* In progress state - hide text views and show loaders*/
        connectedStatusTV.setVisibility(View.GONE);
        ssidTV.setVisibility(View.GONE);
        ipTV.setVisibility(View.GONE);
        subnetTV.setVisibility(View.GONE);
        gatewayTV.setVisibility(View.GONE);
        dnsTV.setVisibility(View.GONE);
        externalIPTV.setVisibility(View.GONE);
        upSpeedTV.setVisibility(View.GONE);
        downSpeedTV.setVisibility(View.GONE);

        aviConnectedStatus.show();
        aviSSID.show();
        aviIPAddress.show();
        aviSubnetMask.show();
        aviDefaultGateway.show();
        aviDNSServer.show();
        aviExternalIP.show();
        aviUpSpeed.show();
        aviDownSpeed.show();
    }

    /**
     * The action comes from the action_type key of the message data. A missing key reads as 0, and
     * 0 or any code other than 1 and 2 falls to default. Returning false lets the Handler's own
     * handleMessage run as well, and a plain Handler leaves that empty.
     */
    @Override
    public boolean handleMessage(Message message) {
        Bundle bundle = message.getData();
        int action = bundle.getInt("action_type");
        switch (action) {
            case 1:
                /* Restart the device overview with a fresh info manager*/
                inProgressState();
                apMessageDeviceInformationManager = null;
                apMessageDeviceInformationManager = new ApMessageDeviceInformationManager();
                apMessageDeviceInformationManager.initDeviceInfoModel();
                // When paused, only the manager is replaced; the next onResume starts polling
                // against it.
                if (resumed) {
                    refreshDataOverview();
                }
                break;
            case 2:
                // Stops polling the way onPause does but leaves resumed true, so a later action 1
                // while the screen is visible starts polling again.
                if (deviceDataAsyncTask != null) {
                    deviceDataAsyncTask.cancel(true);
                }
                dataFetchHandler.removeCallbacks(fetchDataThread);
                setEmptyData();
                break;
            default:
                break;
        }
        return false;
    }

    /*restart the fetch thread*/
    private void refreshDataOverview() {
        // The old task is cancelled and the old runnable removed from the old handler before
        // startFetchDataThread replaces both. In the reverse order the old loop would lose its
        // references and keep running alongside the new one.
        if (deviceDataAsyncTask != null) {
            deviceDataAsyncTask.cancel(true);
        }
        dataFetchHandler.removeCallbacks(fetchDataThread);
        startFetchDataThread();
        dataFetchHandler.post(fetchDataThread);
    }

    /*return wifi connected status*/
    private boolean getWifiConnectionStatus() {
        // Only the Wi-Fi network counts. A device on mobile data alone reports false, so the
        // placeholders are shown.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED;
        } else {
            return false;
        }

    }

    /*Asynchronous class for fetching the device data and not hang up UI*/
    class DeviceDataAsyncTask extends AsyncTask<Void, Void, ApDeviceInfoModel> {
        @Override
        protected ApDeviceInfoModel doInBackground(Void... voids) {
            return fetchAllData();
        }

        @Override
        protected void onPostExecute(ApDeviceInfoModel s) {
            if (getWifiConnectionStatus())
                setAllData();
            else
                setEmptyData();
        }
    }

}
