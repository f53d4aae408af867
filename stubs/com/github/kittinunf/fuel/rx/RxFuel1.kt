// Fuel 1.x's name rx_string() (the Foursquare login calls it), handing on to the served Fuel 2's rxString().
package com.github.kittinunf.fuel.rx

import com.github.kittinunf.fuel.core.Request

fun Request.rx_string() = rxString()
