/*
 * Asks the geocoder for at most one address near lat, lng, answered through listener.
 */
package unnamed;

import android.location.Geocoder;

public final class ApiOutline {
    public static void getFromLocationAsync(Geocoder geocoder, double lat, double lng, Geocoder.GeocodeListener listener) {
        geocoder.getFromLocation(lat, lng, 1, listener);
    }
}
