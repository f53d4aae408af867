// Stand-in for Google Places SDK (com.google.android.libraries.places:places) (not served by any registry): only the members this app calls.
package com.google.android.libraries.places.api.model;

/** Only named as a return type of Place here. */
public abstract class AddressComponents {
}
