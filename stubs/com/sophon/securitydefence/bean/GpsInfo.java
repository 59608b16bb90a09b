// Stand-in for the security defence SDK's GPS point: the location's fix, stamped with the time it
// was handed to the SDK.
package com.sophon.securitydefence.bean;

import android.location.Location;

public class GpsInfo {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final float speed;
    public final float bearing;
    public final long fixTime;
    public final long timestamp;

    public GpsInfo(Location location, long timestamp) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        this.accuracy = location.getAccuracy();
        this.speed = location.getSpeed();
        this.bearing = location.getBearing();
        this.fixTime = location.getTime();
        this.timestamp = timestamp;
    }
}
