package com.norlavex.client.location;

import android.location.Location;

public class KDLocation extends Location {

	/**
	 * Constructs a new Location with the given provider.
	 */
	public KDLocation(String provider) {
		super(provider);
		
	}

	/**
	 * Copies every field of an existing Location into this subclass.
	 */
	public KDLocation(Location l) {
		super(l);
	}
	
	public KDLocation() {
		super("");
	}

}
