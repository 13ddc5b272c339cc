// Stand-in for Google Maps (a map renderer and its server, not rebuilt here): a marker, its type alone.
package com.google.android.gms.maps.model;

public final class Marker {
}
