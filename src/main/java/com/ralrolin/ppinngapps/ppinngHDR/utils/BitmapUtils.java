/*
 * Static helpers for the camera code. They round megapixels, count CPU folders, pick a
 * power-of-two sample size and decode files in two passes, and turn NV21 preview frames into
 * bitmaps via JPEG. They also save bitmaps as JPEG files and build file names from a
 * string-resource date pattern. Some convert between int and string using -1 as the empty value,
 * and one turns on log-only StrictMode. The methods share no state.
 */
package com.ralrolin.ppinngapps.ppinngHDR.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.StrictMode;

import com.ralrolin.ppinngapps.ppinngHDR.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BitmapUtils {

    public static double megapixels(int width, int height) {
        // The megapixel value is rounded to the nearest half: 1920x1080 is 2.0736, which doubles
        // to 4.147, plus 0.5 gives 4.647, truncated to 4, so the result is 2.0.
        double MP = (double) (width * height) / 1000000;
        return (long) (MP * 2 + 0.5) / 2.0;
    }

    public static int cpuCount() {
        int count = 1;
        // Any exception, including a null listing of the folder, leaves the count at 1.
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFolderFilter());
            count = files.length;
        } catch (Exception e) {
        }
        return count;
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Half of each dimension
            final int heightRatio = (height / 2);
            final int widthRatio = (width / 2);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight &&
                    (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static int parseIntOrDefault(String intStr) {
        // Null, empty or unparsable input gives -1, the value that intToString turns back into "".
        int defaultResult = -1;
        try {
            if (intStr != null && intStr.length() != 0) {
               defaultResult = Integer.parseInt(intStr);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultResult;
    }

    public static Bitmap decodeSampledFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight; no pixels are allocated until the
        // second decode.
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

    public static Bitmap decodeYuv(byte[] data, int width, int height) {
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The frame is compressed to JPEG at quality 80 and then decoded as RGB_565, so the result
        // is lossy and has no alpha.
        yuv.compressToJpeg(new Rect(0, 0, width, height), 80, os);
        byte[] jpegByte = os.toByteArray();
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(jpegByte, 0, jpegByte.length, bitmapFatoryOptions);
    }

    public static String intToString(int intVal) {
        String str = "";
        try {
            // -1 maps to "", which mirrors the default of parseIntOrDefault.
            if (-1 != intVal) {
                str = String.valueOf(intVal);
            }
        } catch (NumberFormatException e) {
            str = "";
            e.printStackTrace();
        } catch (Exception e) {
            str = "";
            e.printStackTrace();
        }
        return str;
    }

    public static String saveBitmap(Bitmap src, String path, String filename) {
        File bucketPath = new File(path);
        if (!bucketPath.exists()) {
            bucketPath.mkdirs();
        }

        File file = new File(path, filename);
        if (file != null) {
            // An existing file is deleted and recreated empty before the stream opens.
            if (file.exists()) {
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        FileOutputStream out = null;
        String filePath = null;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        if (src != null && out != null) {
            src.compress(Bitmap.CompressFormat.JPEG, 90, out);
            closeQuietly(out);
            // The URI joins path and filename with no separator, so path must end with "/" to
            // match the written file. Returns null when src is null or the file cannot be opened,
            // which leaves nothing open.
            filePath = "file:///" + path + filename;
        }
        return filePath;
    }

    public static String formatFileName(Long dateTaken, Context context, int hdrMode) {

        Date date = new Date(dateTaken);
        String dateFormatted = new SimpleDateFormat(context.getString(R.string.image_file_name_format), Locale.US).format(date);
        String name = null;
        // hdrMode 3 is tagged _HDR_OFF; every other value gets _HDR.
        if (hdrMode == 3) {
            name = dateFormatted + "_HDR_OFF.jpg";

        } else {
            name = dateFormatted + "_HDR.jpg";
        }

        return name;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static boolean containsString(String item, List collection) {
        // indexOf compares with equals, so a null item matches a null element.
        if (collection != null && (collection.indexOf(item) >= 0)) {
            return true;
        }
        return false;
    }

    public static void enableStrictMode() {
        // Both policies detect every violation and only log it; nothing is killed.
        StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog();
        StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog();
        StrictMode.setThreadPolicy(threadPolicyBuilder.build());
        StrictMode.setVmPolicy(vmPolicyBuilder.build());
    }


}
