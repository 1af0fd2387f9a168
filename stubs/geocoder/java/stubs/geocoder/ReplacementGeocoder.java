// Stands in for the geocoding service behind android.location.Geocoder (a Google server; Robolectric's own
// Geocoder answers nothing): a Robolectric shadow, registered for every run in robolectric.properties, that
// answers from the places in stubs/geocoder/places.tsv. A point gets the nearest places, a name the places
// whose name or address contains it (any case); nothing found is an empty list, as on a device.
package stubs.geocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ReplacementGeocoder {

    /** Every place of the data file (after its header line) as an Address: name, one address line, city, province, position. */
    private static List<Address> places() throws IOException {
        List<Address> places = new ArrayList<>();
        List<String> lines = Files.readAllLines(Path.of("stubs/geocoder/places.tsv"));
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\t");
            Address a = new Address(Locale.ENGLISH);
            a.setFeatureName(f[0]);
            a.setAddressLine(0, f[1] + ", " + f[2] + ", " + f[3]);
            a.setLocality(f[2]);
            a.setAdminArea(f[3]);
            a.setCountryName("Indonesia");
            a.setCountryCode("ID");
            a.setLatitude(Double.parseDouble(f[4]));
            a.setLongitude(Double.parseDouble(f[5]));
            places.add(a);
        }
        return places;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> places = places();
        places.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        String name = locationName.toLowerCase(Locale.ROOT);
        List<Address> found = new ArrayList<>();
        for (Address a : places()) {
            if (found.size() < maxResults && (a.getFeatureName().toLowerCase(Locale.ROOT).contains(name)
                    || a.getAddressLine(0).toLowerCase(Locale.ROOT).contains(name))) {
                found.add(a);
            }
        }
        return found;
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
        try {
            listener.onGeocode(getFromLocationName(locationName, maxResults));
        } catch (IOException e) {
            listener.onError(e.getMessage());
        }
    }
}
