/*
 * Loads the reference points once from a bundled XML asset. For a storage location, it finds up to
 * three points closer than 10 km and writes their names and distances in metres into that
 * location. The list is static and is filled on the first getInstance call. findNearest measures
 * great-circle distances, keeps points under 10 km, sorts them by distance and fills slots one to
 * three in that order.
 */
package de.prirarex.fbgeichstaett;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParserException;

public class ReferencePoints {

    private static String DATA_FILE_NAME = "V2_2_8_RP_Ei202005.xml";

    private static ReferencePoints instance;

    /**
     * Shared by all callers; stays null when loading throws, because both exceptions are only
     * printed.
     */
    private static ArrayList<ReferencePoint> referencePoints = null;

    private ReferencePoints() {}

    public static ReferencePoints getInstance(Context context) {

        if(instance == null) {
            instance = new ReferencePoints();
            instance.loadReferencePoints(context);
        }
        return instance;
    }

    private void loadReferencePoints(Context context) {

        if(referencePoints == null) {
            StorageHelper storageHelper = new StorageHelper(context);
            KmlParser kmlParser = new KmlParser();

            try {
                referencePoints = kmlParser.parseKml(storageHelper.openAsset(DATA_FILE_NAME , context));
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Haversine distance in kilometres on a sphere of radius 6371 km, returned as a decimal
     * string. For example, two points 0.01 degrees of latitude apart give about 1.11 km.
     */
    private static String distFrom(double longitude1, double latitude1, double longitude2, double latitude2) {
        double earthRadius = 6371.0;
        double dLat = Math.toRadians(latitude2-latitude1);
        double dLng = Math.toRadians(longitude2-longitude1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = sindLat * sindLat + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * sindLng * sindLng;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return "" + dist;
    }

    public ArrayList<ReferencePoint> getReferencePoints() {
        return referencePoints;
    }

    public void findNearest(LimitSettings lagerort) {

        ArrayList<ReferencePoint> nearest = new ArrayList<>();

        for(ReferencePoint rp: referencePoints) {
            // All four values are parsed as decimal degrees, so a non-numeric position or coordinate
            // throws NumberFormatException.
            double distance = Double.parseDouble(
                    distFrom( Double.parseDouble(lagerort.getGpsE()),
                            Double.parseDouble(lagerort.getGpsN()),
                            Double.parseDouble(rp.getLongitude()),
                            Double.parseDouble(rp.getLatitude() )));

            // Keeps points closer than 10 km and stores the distance in whole metres; for example,
            // 2.3456 km becomes 2345.
            if( distance < 10) {
                // Writes into the shared ReferencePoint objects, so a point keeps the distance
                // from the last search that reached it.
                rp.setDistance((int)(1000 * distance));
                nearest.add(rp);
            }
        }

        Collections.sort(nearest, new Comparator<ReferencePoint>() {
            @Override
            public int compare(ReferencePoint o1, ReferencePoint o2) {
                return o1.compareTo(o2);
            }
        } );

        // With fewer than three matches, the remaining slots of lagerort are left unchanged.
        if(nearest.size() > 0)  {
            Log.d("GEOC", "nächster RP = " + nearest.get(0).getName());
            lagerort.setRettungspunkt1(nearest.get(0).getName());
            lagerort.setDistanz1(nearest.get(0).getDistance());
        } else {
            Log.d("GEOC", "keine nächsten RP = ");
        }

        if(nearest.size() > 1) {
            lagerort.setRettungspunkt2(nearest.get(1).getName());
            lagerort.setDistanz2(nearest.get(1).getDistance());
        }
        if(nearest.size() > 2) {
            lagerort.setRettungspunkt3(nearest.get(2).getName());
            lagerort.setDistanz3(nearest.get(2).getDistance());
        }
    }
}
