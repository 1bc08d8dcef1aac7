/*
 * Builds a snapshot of the host device and app from Android system APIs. generateDeviceInfoData
 * first checks the collection setting on the object that KineticFactory.getKinetic() returns, and
 * yields null when that setting is off. Otherwise it fills a new DeviceInfo with OS, display,
 * hardware, connection and location data from DeviceInfoUtil. It adds identifiers, storage,
 * processor count, memory and host name, which it reads directly. getVersionInfo separately reads
 * the app's version name through the stored Context.
 */
package com.syvoza.kineticlib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

import com.syvoza.kineticlib.API.KineticFactory;
import com.syvoza.kineticlib.devicefingerprint.DeviceInfoUtil;
import com.syvoza.kineticlib.models.DeviceInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DeviceInfoDataGenerator {

    private Context mContext;
    private static final long KILOBYTE = 1024;

    public DeviceInfoDataGenerator(Context context) {
        mContext = context;
    }

    /**
     * Returns the versionName of this app's own package, or the initial empty value if the package
     * manager cannot find that package.
     */
    public String getVersionInfo() {
        String versionName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    public DeviceInfo generateDeviceInfoData() {

        // Collection is checked on every call, so a null return means the setting is off rather
        // than that something failed.
        if(KineticFactory.getKinetic().getDeviceInfoCollectionSetting()) {

            DeviceInfo deviceInfo = new DeviceInfo();

            String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            deviceInfo.setOs(DeviceInfoUtil.getOsInfo());
            deviceInfo.setDisplay(DeviceInfoUtil.getDisplayInfo(mContext));
            deviceInfo.setHwFeatures(DeviceInfoUtil.getHwFeatures(mContext));
            deviceInfo.setConnection(DeviceInfoUtil.getConnections(mContext));
            deviceInfo.setLocationInfo(DeviceInfoUtil.getLocationInfo(mContext));
            deviceInfo.setId(androidId);
            deviceInfo.setMake(Build.MANUFACTURER);
            deviceInfo.setModel(Build.MODEL);
            // uptimeMillis counts milliseconds since boot, not counting deep sleep; widening it to
            // double makes the text end in ".0", so 5000 becomes "5000.0".
            double upTime = SystemClock.uptimeMillis();
            deviceInfo.setUpTime(String.valueOf(upTime));

            // Storage size is the byte total of the system root partition plus external storage,
            // each computed as block count times block size.
            long totalBlocks;
            long blockSize;
            long storageSpace;
            // total storage size (internal + external)
            StatFs internalStorageStatFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
            StatFs externalStorageStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

            // The long-returning StatFs getters exist from API 18; older releases use the int
            // versions. Example: 1000 blocks of 4096 bytes add 4096000 bytes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // internal storage
                totalBlocks = internalStorageStatFs.getBlockCountLong();
                blockSize = internalStorageStatFs.getBlockSizeLong();
                storageSpace = totalBlocks * blockSize ;

                // +external storage
                totalBlocks = externalStorageStatFs.getBlockCountLong();
                blockSize = externalStorageStatFs.getBlockSizeLong();
                storageSpace = storageSpace + (totalBlocks * blockSize );

            }
            else {
                // internal storage
                totalBlocks = internalStorageStatFs.getBlockCount();
                blockSize = internalStorageStatFs.getBlockSize();
                storageSpace = totalBlocks * blockSize ;

                // +external storage
                totalBlocks = externalStorageStatFs.getBlockCount();
                blockSize = externalStorageStatFs.getBlockSize();
                storageSpace = storageSpace + (totalBlocks * blockSize );
            }

            deviceInfo.setStorageSize(String.valueOf(storageSpace));

            // Counts the processors available to the VM at this moment, which can be fewer than
            // the physical cores.
            int numOfProcessors = Runtime.getRuntime().availableProcessors();
            deviceInfo.setProcessorCount(String.valueOf(numOfProcessors));

            // MemoryInfo.totalMem is only read on API 16 and above, so the memory size stays unset
            // on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);
                long memorySize=memoryInfo.totalMem;
                deviceInfo.setMemorySize(String.valueOf(memorySize));
            }

            // A failure to resolve the host name is ignored, which leaves the host name unset
            // instead of aborting the snapshot.
            try {
                String hostname = InetAddress.getLocalHost().getHostName();
                deviceInfo.setHostName(hostname);
            } catch (UnknownHostException e){

            }

            return deviceInfo;
        } else {
            return null;
        }
    }
}
