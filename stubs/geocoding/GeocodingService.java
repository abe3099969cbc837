// Stand-in for Android's geocoding service, a server not had here: answers with the nearest KNOWN address.
package geocoding;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class GeocodingService {
    public static final List<Address> KNOWN = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        // Fixed true here; Android's isPresent reports whether the device has a geocoding backend.
        return true;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("latitude " + latitude + " or longitude " + longitude + " out of range");
        }
        listener.onGeocode(KNOWN.stream()
            .sorted(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)))
            .limit(maxResults)
            .collect(Collectors.toList()));
    }
}
