/*
 * Stores a NearbyResult as one flat JSON object: the restaurant's own fields plus a
 * "distanceMeters" number. Decoding reads the object once, takes the distance from it, then
 * decodes the restaurant from the same object. Encoding works the other way round: it encodes the
 * restaurant to an object and then adds the distance key. Both directions call error() on any
 * non-JSON format, so they throw IllegalStateException.
 */
package com.melbelix.halalfinder.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object NearbyResultSerializer : KSerializer<NearbyResult> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("NearbyResult")

    override fun deserialize(decoder: Decoder): NearbyResult {
        val jsonDecoder = decoder as? JsonDecoder
            ?: error("NearbyResult is JSON-only")
        val obj = jsonDecoder.decodeJsonElement().jsonObject
        // An absent key gives 0.0, so {"id":…} without distanceMeters decodes with distance 0.0.
        val distance = obj["distanceMeters"]?.jsonPrimitive?.double ?: 0.0
        val restaurant = jsonDecoder.json.decodeFromJsonElement(
            Restaurant.serializer(),
            JsonObject(obj),
        )
        return NearbyResult(restaurant, distance)
    }

    override fun serialize(encoder: Encoder, value: NearbyResult) {
        val jsonEncoder = encoder as? JsonEncoder
            ?: error("NearbyResult is JSON-only")
        val restaurantJson = jsonEncoder.json.encodeToJsonElement(Restaurant.serializer(), value.restaurant).jsonObject
        // Map plus puts the distance last, and it overrides any "distanceMeters" key the
        // restaurant encoding already produced.
        jsonEncoder.encodeJsonElement(
            JsonObject(restaurantJson + ("distanceMeters" to JsonPrimitive(value.distanceMeters))),
        )
    }
}
