// Stand-in for Google Places SDK (com.google.android.libraries.places:places) (not served by any registry): only the members this app calls.
package com.google.android.libraries.places.api.model;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/** A place: the getters an implementation supplies. */
public abstract class Place implements Parcelable {
    /**
     * This stub defines only OTHER, unlike the Places SDK, whose Place.Type lists many kinds of
     * place besides it.
     */
    public enum Type {
        OTHER
    }

    public abstract String getAddress();

    public abstract AddressComponents getAddressComponents();

    public abstract List<String> getAttributions();

    public abstract String getId();

    public abstract LatLng getLatLng();

    public abstract String getName();

    public abstract OpeningHours getOpeningHours();

    public abstract String getPhoneNumber();

    public abstract List<PhotoMetadata> getPhotoMetadatas();

    public abstract PlusCode getPlusCode();

    public abstract Integer getPriceLevel();

    public abstract Double getRating();

    public abstract List<Type> getTypes();

    public abstract Integer getUserRatingsTotal();

    public abstract Integer getUtcOffsetMinutes();

    public abstract LatLngBounds getViewport();

    public abstract Uri getWebsiteUri();
}
