// Stand-in for Google Maps (a map renderer and its server, not rebuilt here): the camera moves the app makes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition moveFrom(CameraPosition position) {
				return new CameraPosition(target, zoom);
			}
		};
	}

	public static CameraUpdate zoomBy(final float amount) {
		return new CameraUpdate() {
			@Override
			CameraPosition moveFrom(CameraPosition position) {
				return new CameraPosition(position.target, position.zoom + amount);
			}
		};
	}
}
