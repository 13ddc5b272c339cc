// Stand-in for Google Maps (a map renderer and its server, not rebuilt here): a move of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	abstract CameraPosition moveFrom(CameraPosition position);
}
