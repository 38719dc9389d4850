/*
 * Holds a named point's coordinates and region as strings, plus an integer distance that orders
 * points ascending.
 */
package de.prirarex.fbgeichstaett;

public class ReferencePoint implements Comparable<ReferencePoint> {

    private String name = null;
    private String longitude = null;
    private String latitude = null;
    private String region = null;
    private int distance;


    public int compareTo(ReferencePoint rp) {
        // Negative when this point is closer; for example, 350 against 1200 gives -850, so this
        // point sorts first.
        return this.distance - rp.distance;
    }


    public int getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }
    public String getLongitude() {
        return longitude;
    }


    public String getRegion() {
        return region;
    }
    public String getName() {
        return name;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setName(String name) {
        this.name = name;
    }

}
