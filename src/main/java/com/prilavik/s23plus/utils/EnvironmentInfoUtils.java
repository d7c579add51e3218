/*
 * Collects device, locale, network-country and app version facts as strings or numbers, mostly for
 * diagnostic text. There are two summary builders. getEnvironmentInfo formats raw values under its
 * own labels, while getApplicationInfo joins the self-labelled *Info helpers one per line, and the
 * feedback email body uses that second form. Build fields come straight from android.os.Build,
 * country and device id from TelephonyManager, and version data from PackageManager lookups of
 * this package. The CPU helpers read the first line of a proc or sysfs file on each call and share
 * no state.
 */
package com.prilavik.s23plus.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class EnvironmentInfoUtils {

    /**
     * Only the first line of this file is ever read, by getCpuName.
     */
    private static final String CPU_NAME = "/proc/cpuinfo";
    /**
     * All three frequency paths point at cpu0, so the helpers report the first core only; the
     * kernel writes these cpufreq values in kHz.
     */
    private static final String CPU_MAXIMUM_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
    private static final String CPU_MINIMUM_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq";
    private static final String CPU_CURRENT_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

    /**
     * Getting application environment info.
     */
    public static String getEnvironmentInfo(Context context) {

        // Each %s takes the next argument in order; the int version code is rendered as decimal
        // text, and an empty version name leaves that line blank after its label.
        return String.format(
                "Country: %s\n" +
                        "Model: %s\n" +
                        "Brand: %s\n" +
                        "Device: %s\n" +
                        "Locale: %s\n" +
                        "versionCode: %s\n" +
                        "versionName: %s\n",
                getCurrentCountry(context),
                getModel(),
                getBrand(),
                getDevice(),
                getLocale(context),
                getVersionCode(context),
                getVersionName(context)
        );
    }

    /**
     * 获取设备当前使用的网络运营商国家
     *
     * Retrieve the Country being used by the current network operator as device
     */
    public static String getCurrentCountry(Context context) {


        // getNetworkCountryIso gives a lowercase two-letter ISO country code such as "us", or an
        // empty string when the device is not registered on a network.
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return telephonyMgr.getNetworkCountryIso();
    }

    /**
     * 获取设备型号
     * @return 设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备品牌
     * @return 设备品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备名称
     * @return 设备名称
     */
    public static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * 获取应用当前语言环境
     * @param context 上下文
     * @return 应用当前语言环境
     */
    public static String getLocale(Context context) {
        // Uses the resource configuration's locale, so this reflects the app's language setting;
        // getDisplayName renders it in the default locale, e.g. "English (United States)".
        return context.getResources().getConfiguration().locale.getDisplayName();
    }

    /**
     *  获取设备默认语言环境
     */
    private String getLanguage() {
        // Reads the JVM default locale rather than the resource configuration used by getLocale.
        return Locale.getDefault().getDisplayLanguage();
    }

    /**
     * 获取应用程序版本名称
     * Getting application version name
     */
    public static String getVersionName(Context context) {

        // Starts as an empty string, so a failed package lookup returns "" rather than throwing.
        String versionName = "";
        try {
            // Flag 0 asks only for the basic package fields, which is enough for the version name
            // and code.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    /**
     * 获取应用程序版本号
     * get Application version code
     */
    public static int getVersionCode(Context context) {

        // 0 is what callers receive when the package lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }
    
    /**
     * Returns the parsed value from the file's first line, or 0 when the file is missing or cannot
     * be read.
     */
    public static int getMaximumCpuFreq(){
        int result = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(CPU_MAXIMUM_FREQ);
            bufferedReader = new BufferedReader(fileReader);
            String text = bufferedReader.readLine();
            // readLine already drops the line break and trim removes any surrounding spaces; for
            // example, "1800000" parses to 1800000 kHz, i.e. 1.8 GHz.
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Both readers are closed separately; the BufferedReader close then closes the file
            // reader again, which has no effect on an already closed stream.
            if(fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }
    
    /**
     * Reads the lowest frequency the kernel allows for the first core.
     */
    public static int getMinimumCpuFreq(){
        // Same contract as getMaximumCpuFreq: 0 when the file cannot be read.
        int result = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(CPU_MINIMUM_FREQ);
            bufferedReader = new BufferedReader(fileReader);
            String text = bufferedReader.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    /**
     * Reads scaling_cur_freq, the frequency the governor has set at the moment of the read.
     */
    public static int getCurrentCpuFreq(){
        // Same contract as getMaximumCpuFreq, and the value can change from call to call.
        int result = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(CPU_CURRENT_FREQ);
            bufferedReader = new BufferedReader(fileReader);
            String text = bufferedReader.readLine();
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;

    }

    /**
     * Returns null when /proc/cpuinfo cannot be opened or read.
     */
    public static String getCpuName(){

        String cpuName = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(CPU_NAME);
            bufferedReader = new BufferedReader(fileReader);
            // The split happens at the first colon and the whitespace after it, with a limit of 2;
            // for example, "Processor\t: AArch64 Processor rev 4" yields "AArch64 Processor rev 4"
            // at index 1.
            String[] cpuArray = bufferedReader.readLine().split(":\\s+", 2);
            for (int i = 0; i < cpuArray.length; i++) {
            }
            cpuName = cpuArray[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return cpuName;

    }

    /**
     * TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission and throws
     * SecurityException without it.
     */
    public static String getDeviceId(Context context){
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        return tm.getDeviceId();
    }

    /**
     * 获取用于提交email的app信息
     * @param context 上下文
     * @return 主要包含国家信息，机型信息，品牌信息，设备信息，语言环境，应用版本号
     */
    public static String getApplicationInfo(Context context) {

        // Each helper already returns a "Label: value" line, so this format only stacks them;
        // getLocale is the one unlabelled line, e.g. "English (United States)".
        return String.format(
                "%s\n" +
                        "%s\n" +
                        "%s\n" +
                        "%s\n" +
                        "%s\n" +
                        "%s\n",
                getCountry(context),
                getModelInfo(context),
                getBrandInfo(context),
                getDeviceInfo(context),
                getLocale(context),
                getVersionInfo(context)
        );
    }

    /**
     * 获取设备当前使用的网络运营商国家
     */
    public static String getCountry(Context context) {
        // Uses the same source as getCurrentCountry, prefixed so that an empty ISO code still
        // prints as "Country: ".
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return String.format("Country: %s", telephonyMgr.getNetworkCountryIso());
    }

    /**
     * 获取设备型号
     * @return "Model: 设备型号"
     */
    public static String getModelInfo(Context context) {
        return String.format("Model: %s", Build.MODEL);
    }

    /**
     * 获取设备品牌
     * @return "Brand: 设备品牌"
     */
    public static String getBrandInfo(Context context) {
        return String.format("Brand: %s", Build.BRAND);
    }

    /**
     * 获取设备名称
     * @return "Device: 设备名称"
     */
    public static String getDeviceInfo(Context context) {
        return String.format("Device: %s", Build.DEVICE);
    }

    /**
     * 获取应用程序版本名称
     * @return Version: 版本号(release 版本Id)
     */
    public static String getVersionInfo(Context context) {

        // When the lookup fails this placeholder gives "Version: not_found".
        String version = "not_found";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // For example, versionName "1.2.0" with versionCode 12 becomes "1.2.0(release 12)".
            version = packageInfo.versionName + "(release " + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
        }

        return String.format("Version: %s", version);
    }
}
