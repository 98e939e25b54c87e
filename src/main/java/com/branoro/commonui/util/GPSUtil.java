/*
 * Shifts points between coordinate datums. gps84_To_Gcj02 adds latitude and longitude offsets
 * built from two polynomial and sine series. gcj02_To_Gps84 inverts that in a single step, and
 * gcj02_To_Bd09 perturbs the point in polar form and then shifts it.
 */
package com.branoro.commonui.util;

/**
 * Converts coordinates between WGS-84 (GPS), GCJ-02 (the Chinese survey datum that AMap uses) and
 * BD-09. Points outside China are the same in WGS-84 and GCJ-02. Each method takes and returns
 * {latitude, longitude}.
 */
public class GPSUtil {
    private static final double PI = Math.PI;
    private static final double X_PI = PI * 3000.0 / 180.0;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static double[] gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // Both series take the point relative to longitude 105 and latitude 35.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // The series value is divided by the meridian radius of curvature, A(1−EE)/W³ with W =
        // sqrtMagic, times π/180, to give degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // Longitude uses the radius of the parallel, A/W·cos(lat), in the same way.
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{lat + dLat, lon + dLon};
    }

    /** The inverse of gps84_To_Gcj02, to within a few metres. */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        double[] gcj = gps84_To_Gcj02(lat, lon);
        // Assumes the offset at the GCJ-02 point nearly equals the offset at the unknown GPS
        // point, so the result is 2·p − f(p). Outside the box f(p) = p and the point comes back
        // unchanged.
        return new double[]{lat * 2 - gcj[0], lon * 2 - gcj[1]};
    }

    public static double[] gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        // atan2(lat, lon) makes sin(theta) give latitude and cos(theta) give longitude in the
        // return.
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    private static boolean outOfChina(double lat, double lon) {
        // A rectangular box in degrees; points outside it get no offset.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
