/*
 * Pulls the map bounds, distance text, duration text and per-step polyline strings out of a
 * directions API JSON response, reading only the first route and its first leg. Call
 * isRouteAvailable before parseGoogleDirection, because the parse reads element 0 of routes
 * without checking the size. Parsing runs from parseGoogleDirection to parseRoutes, then to
 * parseBounds and parseLegs, then to parseSteps. Each step writes its results into this object's
 * fields, which a caller then reads through the getters.
 */
package com.selroren.raksaclaim2.storage;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoogleDirectionStorage {
    /**
     * These stay null when the response has no bounds or when a coordinate is exactly 0.
     */
    private LatLng northeastBound, southWestBound;
    private String distance, eta;
    /**
     * Null until a response with steps is parsed. Each entry is one step's encoded polyline
     * string, in step order.
     */
    private List<String> polylinepointsList;

    public boolean isRouteAvailable(JsonObject googleDirBody){
        // True only when routes is present, is an array, and has at least one element. An empty
        // array returns false.
        return googleDirBody.get("routes") != null && googleDirBody.get("routes") instanceof JsonArray && googleDirBody.getAsJsonArray("routes").size() > 0;
    }

    public void parseGoogleDirection(JsonObject googleDirBody) {
        if (googleDirBody.get("routes") != null && googleDirBody.get("routes") instanceof JsonArray) {
            // Only routes[0] is read. An empty routes array makes get(0) throw, which is why
            // isRouteAvailable must be checked first.
            parseRoutes(googleDirBody.getAsJsonArray("routes").get(0).getAsJsonObject());
        }
    }

    private void parseRoutes(JsonObject route){
        if (route.get("bounds") != null && route.get("bounds") instanceof JsonObject) {
            parseBounds(route.getAsJsonObject("bounds"));
        }
        if (route.get("legs") != null && route.get("legs") instanceof JsonArray) {
            parseLegs(route.getAsJsonArray("legs"));
        }
    }

    private void parseBounds(JsonObject bounds){
        if (bounds.get("northeast") != null && bounds.get("northeast") instanceof JsonObject) {
            JsonObject northeast = bounds.getAsJsonObject("northeast");
            double northeastLat = 0, northeastLng = 0;
            if (northeast.get("lat") != null && northeast.get("lat") instanceof JsonPrimitive) {
                northeastLat = northeast.get("lat").getAsDouble();
            }
            if (northeast.get("lng") != null && northeast.get("lng") instanceof JsonPrimitive) {
                northeastLng = northeast.get("lng").getAsDouble();
            }
            // Both values must be non-zero for the bound to be set. For example, lat 13.75 with
            // lng 0 leaves northeastBound unchanged.
            if(northeastLat != 0 && northeastLng != 0){
                setNortheastBound(new LatLng(northeastLat, northeastLng));
            }
        }
        if (bounds.get("southwest") != null && bounds.get("southwest") instanceof JsonObject) {
            JsonObject southwest = bounds.getAsJsonObject("southwest");
            double southwestLat = 0, southwestLng = 0;
            if (southwest.get("lat") != null && southwest.get("lat") instanceof JsonPrimitive) {
                southwestLat = southwest.get("lat").getAsDouble();
            }
            if (southwest.get("lng") != null && southwest.get("lng") instanceof JsonPrimitive) {
                southwestLng = southwest.get("lng").getAsDouble();
            }
            if(southwestLat != 0 && southwestLng != 0){
                setSouthWestBound(new LatLng(southwestLat, southwestLng));
            }
        }
    }

    private void parseLegs(JsonArray legs){
        // Only the first leg is used, and the array size is not checked, so an empty legs array
        // throws here.
        JsonObject legJson = legs.get(0).getAsJsonObject();

        if (legJson.get("distance") != null && legJson.get("distance") instanceof JsonObject) {
            JsonObject distance = legJson.getAsJsonObject("distance");
            if (distance.get("text") != null && distance.get("text") instanceof JsonPrimitive) {
                // Keeps the text field rather than the numeric value, so getDistance returns a
                // display string, not a number.
                setDistance(distance.get("text").getAsString());
            }
        }
        if (legJson.get("duration") != null && legJson.get("duration") instanceof JsonObject) {
            JsonObject duration = legJson.getAsJsonObject("duration");
            if (duration.get("text") != null && duration.get("text") instanceof JsonPrimitive) {
                setEta(duration.get("text").getAsString());
            }
        }
        if (legJson.get("steps") != null && legJson.get("steps") instanceof JsonArray) {
            parseSteps(legJson.getAsJsonArray("steps"));
        }
    }

    private void parseSteps(JsonArray steps){
        // A new list is made on every parse, so points from an earlier response are dropped. Steps
        // without a polyline string are skipped, so the list can be shorter than the steps array.
        polylinepointsList = new ArrayList<>();

        for(Iterator<JsonElement> stepsIterator = steps.iterator(); stepsIterator.hasNext(); ) {
            // Each step must be a JSON object, because getAsJsonObject throws on any other
            // element.
            JsonObject step = stepsIterator.next().getAsJsonObject();

            if (step.get("polyline") != null && step.get("polyline") instanceof JsonObject) {
                JsonObject polyline = step.getAsJsonObject("polyline");
                if (polyline.get("points") != null && polyline.get("points") instanceof JsonPrimitive) {
                    polylinepointsList.add(polyline.get("points").getAsString());
                }
            }
        }
    }

    public LatLng getNortheastBound() {
        return northeastBound;
    }

    public void setNortheastBound(LatLng northeastBound) {
        this.northeastBound = northeastBound;
    }

    public LatLng getSouthWestBound() {
        return southWestBound;
    }

    public void setSouthWestBound(LatLng southWestBound) {
        this.southWestBound = southWestBound;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public List<String> getPolylinepointsList() {
        return polylinepointsList;
    }
}
