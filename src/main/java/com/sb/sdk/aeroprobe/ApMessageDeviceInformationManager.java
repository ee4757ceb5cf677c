/*
 * Builds one device snapshot per call to initDeviceInfoModel. That method fills a fresh
 * ApDeviceInfoModel from private helpers, which read Android services, system settings and traffic
 * counters and turn the raw values into the model's text or sub-models; only at the end is the
 * model swapped into mDeviceInfoModel. Until the first call, getDeviceInfoModel returns the empty
 * model the field starts with. Values that need a Context are left unset when the SDK has none.
 */
package com.sb.sdk.aeroprobe;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.sb.sdk.SdkCore;
import com.sb.sdk.aeroprobe.models.ApBandwidthDetailsInfoModel;
import com.sb.sdk.aeroprobe.models.ApConnectionInfoModel;
import com.sb.sdk.aeroprobe.models.ApCpuDetailsInfoModel;
import com.sb.sdk.aeroprobe.models.ApDeviceInfoModel;
import com.sb.sdk.aeroprobe.models.ApDiskStorageDetailsInfoModel;
import com.sb.sdk.aeroprobe.models.ApWifiDetailsInfoModel;
import com.sb.sdk.utilitymanager.CommonMethods;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * <h2>ApMessageDeviceInformationManager</h2>
 * <p>Takes a snapshot of the device for telemetry and the device overview screen: system, app,
 * battery, CPU, memory and storage use, the Wi-Fi connection and the traffic counters, all read
 * from Android's services on the SDK's context. Numbers are plain numeric strings with a dot
 * (cpu and mem in percent, disk in GiB, bw in MB transferred since boot); a value a service does
 * not give reads 0, or an empty text for names and addresses. Nothing outside the device is
 * asked, so extip is the device's own IPv4 address.</p>
 */
public class ApMessageDeviceInformationManager {

    private static final String TAG = "ApDeviceInfoManager";
    /**
     * Divisors for byte counts: 1024² bytes per MB and 1024³ per GiB, so 1,610,612,736 bytes give
     * "1.500" GiB.
     */
    private static final double BYTES_PER_MB = 1024d * 1024d;
    private static final double BYTES_PER_GIB = 1024d * 1024d * 1024d;

    /**
     * Starts as an empty model and is only ever replaced by a filled one, so getDeviceInfoModel
     * never returns null.
     */
    private ApDeviceInfoModel mDeviceInfoModel = new ApDeviceInfoModel();

    /**
     * Takes a fresh snapshot; {@link #getDeviceInfoModel()} returns it.
     */
    public void initDeviceInfoModel() {
        // getInstance() runs before getContext() is read and its result is not kept; the context
        // may still be null, which the branch below handles.
        SdkCore.getInstance();
        Context context = SdkCore.getContext();
        // Filled locally and assigned at the end, so getDeviceInfoModel keeps returning the
        // previous complete snapshot while this one is built.
        ApDeviceInfoModel model = new ApDeviceInfoModel();

        model.setUuid(ApMessageEventManager.getUUID());
        model.setAgt("Android");
        model.setOs("Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
        model.setModel(CommonMethods.getDeviceManufacturerModel());

        // The CPU figures are refreshed right before the total is read for this snapshot.
        ApCpuDetailsInfoModel.update();
        model.setCpu(String.valueOf(ApCpuDetailsInfoModel.getTotalCpuUsage()));
        model.setDisk(getDiskDetails());
        model.setBw(getBandwidthDetails());

        // Every value in this branch needs the context. Without one, only mem is set, to "0.000",
        // and owner, app name, version, battery and connection keep the model's defaults.
        if (context != null) {
            model.setOwner(getOwner(context));
            model.setApp_nam(String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())));
            model.setApp_ver(getAppVersion(context));
            model.setBatt(getBatteryLevel(context));
            model.setMem(getMemoryUsage(context));
            model.setConn(getConnectionDetails(context));
        } else {
            model.setMem(format(0));
        }
        model.setTs(ApMessageEventManager.getTimestamp());
        mDeviceInfoModel = model;
    }

    public ApDeviceInfoModel getDeviceInfoModel() {
        return mDeviceInfoModel;
    }

    /**
     * The name the user gave the device, or its maker and model.
     */
    private String getOwner(Context context) {
        String name = null;
        // Settings.Global.DEVICE_NAME exists only from API 25 (N_MR1). On older devices, or when
        // the setting is empty, the maker and model are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return CommonMethods.isNullOrEmpty(name) ? CommonMethods.getDeviceManufacturerModel() : name;
    }

    private String getAppVersion(Context context) {
        try {
            // Flags 0 are enough, since only the version name is read. A null versionName or an
            // unknown package falls back to SdkCore.appVersion, then to an empty text.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersion", e);
        }
        return SdkCore.appVersion != null ? SdkCore.appVersion : "";
    }

    private String getBatteryLevel(Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity is a percentage. A missing service gives 0, and a negative reading is
        // clamped to 0 so the text is never negative.
        int level = batteryManager == null ? 0
                : batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return String.valueOf(Math.max(level, 0));
    }

    /**
     * The share of memory in use, in percent.
     */
    private String getMemoryUsage(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return format(0);
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // A zero total would divide by zero, so it reads "0.000". Otherwise used is total minus
        // available; for example, total 4,000,000,000 and available 1,000,000,000 bytes give
        // "75.000".
        if (memoryInfo.totalMem <= 0) {
            return format(0);
        }
        return format(100d * (memoryInfo.totalMem - memoryInfo.availMem) / memoryInfo.totalMem);
    }

    private ApDiskStorageDetailsInfoModel getDiskDetails() {
        ApDiskStorageDetailsInfoModel disk = new ApDiskStorageDetailsInfoModel();
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Measures the internal data partition, with used as total minus the blocks available to
        // the app, clamped at 0. For example, 2,000,000 blocks of 4096 bytes with 500,000
        // available give free "1.907" and used "5.722" GiB.
        long total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        long free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        disk.setFree(format(free / BYTES_PER_GIB));
        disk.setUsed(format(Math.max(total - free, 0) / BYTES_PER_GIB));
        return disk;
    }

    private ApBandwidthDetailsInfoModel getBandwidthDetails() {
        ApBandwidthDetailsInfoModel bandwidth = new ApBandwidthDetailsInfoModel();
        // Totals since boot over all interfaces. A negative count is clamped to 0; for example,
        // 52,428,800 bytes sent give up "50.000".
        bandwidth.setUp(format(Math.max(TrafficStats.getTotalTxBytes(), 0) / BYTES_PER_MB));
        bandwidth.setDown(format(Math.max(TrafficStats.getTotalRxBytes(), 0) / BYTES_PER_MB));
        return bandwidth;
    }

    private ApConnectionInfoModel getConnectionDetails(Context context) {
        ApConnectionInfoModel connection = new ApConnectionInfoModel();
        ApWifiDetailsInfoModel wifi = new ApWifiDetailsInfoModel();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // Wi-Fi counts only when the active network is connected and of Wi-Fi type. When mobile
        // data is active, stat is "NO", and the SSID, addresses, gateway and DNS stay unset even
        // if Wi-Fi is associated.
        boolean onWifi = activeNetwork != null && activeNetwork.isConnected()
                && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        wifi.setStat(onWifi ? "YES" : "NO");

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (onWifi && wifiInfo != null) {
                String ssid = wifiInfo.getSSID();
                // getSSID wraps the name in double quotes and returns UNKNOWN_SSID when the name
                // is not available. The placeholder is skipped and the quotes are stripped.
                if (ssid != null && !WifiManager.UNKNOWN_SSID.equals(ssid)) {
                    wifi.setSsid(ssid.replace("\"", ""));
                }
            }
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            if (onWifi && dhcpInfo != null) {
                // Only dns1 is reported. A field that is 0 comes back as an empty text through
                // toAddress.
                wifi.setIp(toAddress(dhcpInfo.ipAddress));
                wifi.setSubnet(toAddress(dhcpInfo.netmask));
                connection.setGateway(toAddress(dhcpInfo.gateway));
                connection.setDns(toAddress(dhcpInfo.dns1));
            }
        }
        connection.setWifi(wifi);
        // Set whether or not Wi-Fi is up, so a device on mobile data still reports an address
        // here.
        connection.setExtip(getDeviceAddress());
        return connection;
    }

    /**
     * The first IPv4 address of an interface that is up and not the loopback.
     */
    private String getDeviceAddress() {
        try {
            // Interfaces are walked in the order the system lists them and the first match wins.
            // Any exception, including a null interface list, ends the search with an empty text.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getDeviceAddress", e);
        }
        return "";
    }

    /**
     * DhcpInfo holds addresses as ints with the first byte lowest, e.g. 0x0101A8C0 is
     * 192.168.1.1; 0 gives an empty text.
     */
    private static String toAddress(int address) {
        if (address == 0) {
            return "";
        }
        // The final & 0xff keeps one byte per part even where >> carries the sign bit in. For
        // example, a netmask of 0x00FFFFFF gives 255.255.255.0.
        return String.format(Locale.US, "%d.%d.%d.%d", address & 0xff, (address >> 8) & 0xff,
                (address >> 16) & 0xff, (address >> 24) & 0xff);
    }

    private static String format(double value) {
        // Locale.US keeps a dot as the decimal mark whatever the device language, and three
        // decimals are always printed; for example, 1.5 becomes "1.500".
        return String.format(Locale.US, "%.3f", value);
    }
}
