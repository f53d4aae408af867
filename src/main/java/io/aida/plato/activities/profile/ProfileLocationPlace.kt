/*
 * Wraps a saved Venue as a Places SDK Place, so it can be passed wherever a Place is expected.
 * Only getLatLng returns data. Every other getter returns null, an empty string or a new empty
 * list, so callers can't rely on name, address, id or rating. Nothing is written when it is
 * parcelled.
 */
package io.aida.plato.activities.profile

import android.net.Uri
import android.os.Parcel

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.OpeningHours
import com.google.android.libraries.places.api.model.PhotoMetadata
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.PlusCode

import io.aida.plato.models.Venue

import java.util.ArrayList

// Minimal Place that only carries the coordinates of a saved location.
class ProfileLocationPlace(private val location: Venue) : Place() {
    override fun describeContents(): Int {
        return -1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    override fun getAddress(): String? {
        return null
    }

    override fun getAddressComponents(): AddressComponents? {
        return null
    }

    override fun getAttributions(): MutableList<String> {
        // Each call returns a new mutable list, so a caller that adds to it does not change what
        // later calls return.
        return ArrayList()
    }

    override fun getId(): String? {
        return null
    }

    override fun getLatLng(): LatLng? {
        // Both coordinates are force-unwrapped, so a Venue with a null lat or lng throws
        // NullPointerException here instead of returning null.
        return LatLng(location.lat!!, location.lng!!)
    }

    override fun getName(): String {
        // Returns an empty string rather than null because the declared return type is
        // non-nullable.
        return ""
    }

    override fun getOpeningHours(): OpeningHours? {
        return null
    }

    override fun getPhoneNumber(): String? {
        return null
    }

    override fun getPhotoMetadatas(): MutableList<PhotoMetadata> {
        return ArrayList()
    }

    override fun getPlusCode(): PlusCode? {
        return null
    }

    override fun getPriceLevel(): Int? {
        return null
    }

    override fun getRating(): Double? {
        return null
    }

    override fun getTypes(): MutableList<Type> {
        return ArrayList()
    }

    override fun getUserRatingsTotal(): Int? {
        return null
    }

    override fun getUtcOffsetMinutes(): Int? {
        return null;
    }

    override fun getViewport(): LatLngBounds? {
        return null
    }

    override fun getWebsiteUri(): Uri? {
        return null
    }
}
