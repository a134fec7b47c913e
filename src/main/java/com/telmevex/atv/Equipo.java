/*
 * What the device is: a low-memory box, how much memory it has, and whether its decoders include
 * an ffmpeg one. MainActivity answers "info" with these.
 */
package com.telmevex.atv;

import android.app.ActivityManager;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Locale;

public final class Equipo {
    public static final Equipo INSTANCE = new Equipo();

    /** Low-RAM devices, and those that give an app 128 MB or less, are light. */
    public boolean ligero(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return manager.isLowRamDevice() || manager.getMemoryClass() <= 128;
    }

    public long memoriaMb(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem / (1024 * 1024);
    }

    public boolean ffmpeg() {
        for (MediaCodecInfo codec : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (codec.getName().toLowerCase(Locale.ROOT).contains("ffmpeg")) {
                return true;
            }
        }
        return false;
    }
}
