/*
 * Writes captured images as JPEG files and registers them in the external images media store.
 * insertImage writes either a compressed Bitmap or raw JPEG bytes, sets EXIF orientation (and the
 * GPS date and coordinates when it chose the path itself), then inserts a row. saveJpeg writes the
 * raw bytes of one exposure and registers them through insertImageFile. The class reads the static
 * Settings fields currentCamera, the picture-quality strings and burstShotsLeft. As a side effect,
 * insertImage stores the last coordinates and a formatted time in static fields.
 */
package com.ralrolin.ppinngapps.ppinngHDR.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.CameraProfile;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;

import com.ralrolin.ppinngapps.ppinngHDR.R;
import com.ralrolin.ppinngapps.ppinngHDR.common.Constants;
import com.ralrolin.ppinngapps.ppinngHDR.common.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves image data to files and registers them in the media store.
 */
public class ImageSaver {

    private static final Uri imageUri = Media.EXTERNAL_CONTENT_URI;
    /**
     * These are set by insertImage only when it builds the path: they hold the location's latitude
     * and longitude, or 0 when there is no location.
     */
    static double _latitude, _longitude;
    /**
     * This is set by insertImage from dateTaken in the default locale, using the kk hour (1 to
     * 24).
     */
    static String timestamp;

    public static Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;

    }

    /**
     * Chooses between two Settings strings depending on whether currentCamera is 0, and matches
     * the label case-insensitively; any unknown label gets CameraProfile's low quality level.
     */
    private static int jpegQuality() {
        String quality;
        if (Settings.currentCamera == 0)
            quality = Settings.backPictureQuality;
        else
            quality = Settings.frontPictureQuality;
        // "Super Fine" and "High" are fixed at 100 and 95; Medium and every other label use
        // CameraProfile's values.
        if (quality.equalsIgnoreCase("Super Fine"))
            return 100;
        else if (quality.equalsIgnoreCase("High"))
            return 95;
        else if (quality.equalsIgnoreCase("Medium"))
            return CameraProfile.getJpegEncodingQualityParameter(CameraProfile.QUALITY_MEDIUM);
        else
            return CameraProfile.getJpegEncodingQualityParameter(CameraProfile.QUALITY_LOW);
    }

    /**
     * Writes the image to a file and inserts it into the content resolver to get a uri.
     */
    public static Uri insertImage(ContentResolver cr,
                                  String title, long dateTaken, Location location,
                                  String path, String filename,
                                  Bitmap source, byte[] jpegData, int orientation, String fullPath, int hdrMode) {
        FileOutputStream out = null;
        String filePath = null;
        Bitmap bitmap = null;
        try {
            // A non-null fullPath replaces path and filename for the write, but filename still
            // becomes DISPLAY_NAME, and the EXIF GPS block below is skipped.
            if (fullPath == null) {
                filePath = path + "/" + filename;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                out = new FileOutputStream(new File(path, filename));
            } else {
                filePath = fullPath;
                out = new FileOutputStream(new File(fullPath));
            }
            // source takes priority over jpegData. processBitmap returns its input unchanged, so
            // both branches compress the same bitmap.
            if (source != null) {
                if (Settings.currentCamera != 0 && hdrMode == 1) {
                    bitmap = processBitmap(source);
                } else {
                    bitmap = source;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality(), out);
            } else {
                out.write(jpegData);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // If the file cannot be opened or written, the method returns null and inserts no row.
            return null;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            BitmapUtils.closeQuietly(out);
            // bitmap is the caller's source, so it is recycled here and cannot be drawn again
            // after this call.
            if (bitmap != null)
                bitmap.recycle();
        }

        // The stream is already closed in finally, so length and EXIF reads see the complete file.
        File file = new File(filePath);
        long size = file.length();
        setExifOrientation(filePath, orientation);
        // The 9 is only an initial capacity, sized to the columns put below.
        ContentValues values = new ContentValues(9);
        values.put(Images.ImageColumns.TITLE, title);
        values.put(Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.ORIENTATION, orientation);
        values.put(Images.ImageColumns.DATA, filePath);
        values.put(Images.ImageColumns.SIZE, size);
        // Without a location, the row has no latitude or longitude columns.
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        if (fullPath == null) {
            try {
                ExifInterface exif = new ExifInterface(filePath);
                Date date = new Date(dateTaken);
                timestamp = new SimpleDateFormat("yy-MM-dd  kk:mm").format(date);
                exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, new SimpleDateFormat("yyyy:MM:dd", Locale.US).format(date));
                if (location != null) {
                    // GPS coordinates are written as unsigned rationals, with the sign carried by
                    // the S/N and W/E reference tags.
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(location.getLatitude()));
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, location.getLatitude() < 0 ? "S" : "N");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(location.getLongitude()));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, location.getLongitude() < 0 ? "W" : "E");
                    _latitude = location.getLatitude();
                    _longitude = location.getLongitude();
                } else {
                    _latitude = 0;
                    _longitude = 0;
                }
                exif.saveAttributes();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return cr.insert(imageUri, values);
    }

    /**
     * EXIF form of a coordinate: degrees, minutes and seconds as rationals, the sign left to the
     * hemisphere tag.
     */
    private static String toRational(double coordinate) {
        // Working in milliseconds of arc keeps the rounding in one place. For 37.5, millis is
        // 135000000: 37 degrees, 2250 % 60 = 30 minutes and 0 seconds, which gives
        // "37/1,30/1,0/1000".
        long millis = Math.round(Math.abs(coordinate) * 3600000);
        return millis / 3600000 + "/1," + millis / 60000 % 60 + "/1," + millis % 60000 + "/1000";
    }

    public static Uri insertImageFile(ContentResolver cr,
                                      String path, String filename, String trimmed,
                                      long dateTaken, Location location, int orientation) {
        File file = new File(path, filename);
        // File.length gives 0 for a missing file, so this registers whatever is on disk, including
        // nothing.
        long size = file.length();
        String filePath = path + "/" + filename;
        // The given orientation goes into EXIF only; the ORIENTATION column is fixed at 0.
        setExifOrientation(filePath, orientation);

        ContentValues values = new ContentValues(9);
        values.put(Images.ImageColumns.TITLE, trimmed);
        values.put(Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(Images.ImageColumns.ORIENTATION, 0);
        values.put(Images.ImageColumns.DATA, filePath);
        values.put(Images.ImageColumns.SIZE, size);
        if (location != null) {
            values.put(Images.Media.LATITUDE, location.getLatitude());
            values.put(Images.Media.LONGITUDE, location.getLongitude());
        }
        return cr.insert(imageUri, values);
    }

    /**
     * Writes jpegData under Constants.OUTPUT_DIR with a date-based name. exposureIndex 0, 1 and 2
     * add NORMAL, HIGH and LOW; other values add a burst suffix when Settings.burstShotsLeft is
     * positive. Returns the path even if the write fails, and null only for null data.
     */
    public static String saveJpeg(byte[] jpegData, int exposureIndex, Context context, String burstId) {
        String filePath = null;
        FileOutputStream out = null;
        if (jpegData != null) {
            File bucketPath = new File(Constants.OUTPUT_DIR);
            if (bucketPath != null) {
                if (!bucketPath.exists()) {
                    bucketPath.mkdirs();
                }
            }
            long dateTaken = System.currentTimeMillis();
            Date date = new Date(dateTaken);
            String filename = new SimpleDateFormat(context.getString(R.string.image_file_name_format), Locale.US).format(date);
            // For example, exposureIndex 1 turns the date stem into stem_EV_HIGH.jpg.
            if (exposureIndex == 0) {
                filename = filename + "_EV_NORMAL.jpg";
            } else if (exposureIndex == 1) {
                filename = filename + "_EV_HIGH.jpg";
            } else if (exposureIndex == 2) {
                filename = filename + "_EV_LOW.jpg";
            } else if (Settings.burstShotsLeft > 0) {
                filename = filename + "_HDR_OFF_BURST_" + burstId + ".jpg";
            } else {
                filename = filename + "_HDR_OFF.jpg";
            }
            File file = null;
            if (bucketPath != null) {
                filePath = bucketPath.getPath() + File.separator + filename;
                file = new File(filePath);
            }
            try {
                if (file != null) {
                    out = new FileOutputStream(file);
                }
                out.write(jpegData);
                out.flush();
                // The file is registered with orientation 0 and no location. The name serves as
                // both title and display name.
                ImageSaver.insertImageFile(context.getContentResolver(),
                        Constants.OUTPUT_DIR,
                        filename,
                        filename,
                        dateTaken, null, 0);
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        return filePath;
    }

    public static void setExifOrientation(String filepath, int degree) {
        ExifInterface exif;
        try {
            // If the file cannot be read, the method returns and leaves the file unchanged.
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // 0 is written for any angle other than 90, 180 and 270
        int orientation = 0;
        if (degree == 90) {
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (degree == 180) {
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else if (degree == 270) {
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        }

        exif.setAttribute("Orientation", orientation + "");
        try {
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation + "");
            // saveAttributes rewrites the file with the new orientation tag.
            exif.saveAttributes();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
