/*
 * Stand-in for android-maps-utils' KML layer, which links only against the Maps SDK for
 * androidx: reads the placemarks' points and lines and puts them on the map stand-in.
 */
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads only each placemark's name and its Point or LineString coordinates, ignoring the context
 * argument, styles, polygons and the other KML elements that the android-maps-utils KmlLayer also
 * draws. The parsed features reach the map only when addLayerToMap is called.
 */
public class KmlLayer {

    private final GoogleMap mMap;
    private final List<MarkerOptions> mPoints = new ArrayList<>();
    private final List<PolylineOptions> mLines = new ArrayList<>();

    public KmlLayer(GoogleMap map, InputStream stream, Context context)
            throws XmlPullParserException, IOException {
        mMap = map;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(stream, null);
        String name = null;
        String geometry = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            switch (parser.getName()) {
                case "Placemark":
                    name = null;
                    break;
                case "name":
                    name = parser.nextText().trim();
                    break;
                case "Point":
                case "LineString":
                    geometry = parser.getName();
                    break;
                case "coordinates":
                    List<LatLng> points = parseCoordinates(parser.nextText());
                    if ("Point".equals(geometry) && !points.isEmpty()) {
                        mPoints.add(new MarkerOptions().position(points.get(0)).title(name));
                    } else if ("LineString".equals(geometry)) {
                        mLines.add(new PolylineOptions().addAll(points));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * KML writes each point as longitude,latitude[,altitude], points apart by white space.
     */
    private static List<LatLng> parseCoordinates(String text) {
        List<LatLng> points = new ArrayList<>();
        for (String tuple : text.trim().split("\\s+")) {
            String[] values = tuple.split(",");
            if (values.length >= 2) {
                points.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
            }
        }
        return points;
    }

    public void addLayerToMap() {
        for (MarkerOptions point : mPoints) {
            mMap.addMarker(point);
        }
        for (PolylineOptions line : mLines) {
            mMap.addPolyline(line);
        }
    }
}
