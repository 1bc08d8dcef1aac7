/*
 * Reports whether the device looks rooted by OR-ing six independent heuristics: build tags
 * containing "test-keys", a Superuser APK under /system/app, su, busybox or toolbox binaries at
 * fixed paths or in any PATH directory, and a line of the package manager's package list
 * containing a given substring. Each check is a private static method that starts at false and
 * turns true only on evidence, so no state is shared and no call order is needed. The package
 * check spawns a shell process and is the costliest.
 */
package com.syvoza.kineticlib.devicefingerprint;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class RootInfoUtility {

    private final static String TAG = "RootedInfoUtility";

    /**
     * The || chain short-circuits, so later checks run only while every earlier one returned
     * false. The order changes cost, not the result: the pm process is spawned only when the three
     * file-based checks before it all found nothing.
     */
    public static boolean isDeviceRooted() {
        return checkifCustomROM() || checkSuperUserPermisssion() || checkSuBinaries() ||
                checkForPackages("chainfire") || checkBusyBoxApp() || checkToolBoxApp();
    }

    /*Check if we have custom ROM installed or user is running normally and have root
    * /access*/
    private static boolean checkifCustomROM() {
        boolean retVal = false;
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, which counts as not rooted; the test is a substring match
        // anywhere in the comma-separated tag string.
        retVal = (buildTags != null && buildTags.contains("test-keys"));
        return retVal;
    }

    /*Check if we have Super User permisssion and fair chance of root access*/
    private static boolean checkSuperUserPermisssion() {
        boolean retVal = false;
        File file = new File("/system/app/Superuser.apk");
        retVal = file.exists();
        return retVal;
    }

    /*If having Root Access, chances are, we have Super User installed with su bubinaries*/
    private static boolean checkSuBinaries() {
        boolean retVal = false;
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
                "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        // The loop does not stop at the first hit, so every path is probed; the result is true if
        // any one exists.
        for (String path : paths) {
            if (new File(path).exists()) {
                retVal = true;
            }
        }

        /*Check if application can access Super User*/
        String envPath = System.getenv("PATH");
        // PATH is split on ':' and "/su" appended to each entry, e.g. "/system/bin:/vendor/bin"
        // probes "/system/bin/su" and "/vendor/bin/su"; a null PATH skips this step.
        String[] envPathItems = (envPath != null) ? envPath.split(":") : null;
        if (envPathItems != null) {
            for (String envPathItem : envPathItems) {
                if (new File(envPathItem + "/su").exists()) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /*Check if we have any root related packages installed. There are lots of them*/
    private static boolean checkForPackages(String aPackage) {
        boolean retVal = false;
        Process process = null;
        String tLine = null;
        try {
            // Runs "pm list packages -f", whose lines include the APK path as well as the package
            // name, so the substring can match either part.
            process = Runtime.getRuntime().exec(new String[]{"pm", "list", "packages", "-f"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));

            while ((tLine = in.readLine()) != null) {
                if (tLine.contains(aPackage)) {
                    retVal = true;
                    break;
                }
            }
        } catch (Throwable t) {
            // Any failure to start or read the process, including a refused exec, is reported as
            // "not rooted" rather than propagated.
            retVal = false;
        } finally {
            if (process != null) {
                // The process is destroyed in finally so it is ended even after the early break or
                // an exception.
                process.destroy();
            }
        }
        return retVal;
    }

    /**
     * Same scheme as checkSuBinaries: the fixed busybox locations first, then "<entry>/busybox"
     * for every PATH entry, true on any existing file.
     */
    private static boolean checkBusyBoxApp() {
        boolean retVal = false;
        String[] paths = {"/sbin/busybox", "/system/bin/busybox", "/system/xbin/busybox",
                "/data/local/xbin/busybox",
                "/data/local/bin/busybox", "/system/sd/xbin/busybox",
                "/system/bin/failsafe/busybox", "/data/local/busybox"};
        for (String path : paths) {
            if (new File(path).exists()) {
                retVal = true;
            }
        }

        /*Check the PATH entries as well*/
        String envPath = System.getenv("PATH");
        String[] envPathItems = (envPath != null) ? envPath.split(":") : null;
        if (envPathItems != null) {
            for (String envPathItem : envPathItems) {
                if (new File(envPathItem + "/busybox").exists()) {
                    retVal = true;
                }
            }
        }

        return retVal;
    }

    /**
     * Same scheme again for toolbox: fixed locations, then every PATH entry, true on any existing
     * file.
     */
    private static boolean checkToolBoxApp() {
        boolean retVal = false;
        String[] paths = {"/sbin/toolbox", "/system/bin/toolbox", "/system/xbin/toolbox",
                "/data/local/xbin/toolbox",
                "/data/local/bin/toolbox", "/system/sd/xbin/toolbox",
                "/system/bin/failsafe/toolbox", "/data/local/toolbox"};

        for (String path : paths) {
            if (new File(path).exists()) {
                retVal = true;
            }
        }

        /*Check the PATH entries as well*/
        String envPath = System.getenv("PATH");
        String[] envPathItems = (envPath != null) ? envPath.split(":") : null;
        if (envPathItems != null) {
            for (String envPathItem : envPathItems) {
                if (new File(envPathItem + "/toolbox").exists()) {
                    retVal = true;
                }
            }
        }
        return retVal;
    }

}
