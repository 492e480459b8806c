package com.melbelix.halalfinder.addplace

/** Where a place's submitted location comes from. */
enum class LocationSource { CURRENT, ADDRESS }
