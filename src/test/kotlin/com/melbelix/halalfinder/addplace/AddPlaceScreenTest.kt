package com.melbelix.halalfinder.addplace

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.melbelix.halalfinder.data.MockLocationProvider
import com.melbelix.halalfinder.data.MockRestaurantRepository
import com.melbelix.halalfinder.data.NewPlaceRequest
import com.melbelix.halalfinder.data.RestaurantRepository
import com.melbelix.halalfinder.tap
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AddPlaceScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val submitted = mutableListOf<NewPlaceRequest>()
    private var closed = 0

    private fun open() {
        val mock = MockRestaurantRepository()
        val repository = object : RestaurantRepository by mock {
            override suspend fun submitPlace(request: NewPlaceRequest) = mock.submitPlace(request).also { submitted += request }
        }
        rule.setContent { AddPlaceScreen(repository, MockLocationProvider(), onCancel = {}, onSubmitted = { closed++ }) }
    }

    private fun field(index: Int, text: String) =
        rule.onAllNodes(hasSetTextAction())[index].performScrollTo().performTextInput(text)

    @Test
    fun addsAPlaceAtATypedAddress() {
        open()
        rule.tap("Enter an address")
        field(3, "18th St")
        rule.tap("18th St, Tenderloin, San Francisco, CA, USA")
        rule.onNodeWithText("Add place").performScrollTo().assertIsNotEnabled()
        field(0, "Little Tagine")
        field(1, "Moroccan, Grill")
        rule.tap("Add place")
        rule.waitForIdle()

        assertEquals(1, closed)
        val request = submitted.single()
        assertEquals("Little Tagine", request.name)
        assertEquals(listOf("Moroccan", "Grill"), request.cuisine)
        assertEquals(37.7840, request.lat, 0.0)
        assertEquals("San Francisco", request.city)
    }

    @Test
    fun addsAPlaceAtTheDeviceLocation() {
        open()
        field(0, "Corner Shawarma")
        rule.tap("Fully Halal")
        rule.onAllNodes(isToggleable())[1].performScrollTo().performClick() // prayer space
        rule.tap("Add place")
        rule.waitForIdle()

        assertEquals(1, closed)
        val request = submitted.single()
        assertEquals(37.7599 to -122.4148, request.lat to request.lng)
        assertEquals(true, request.prayerSpace)
        assertEquals(null, request.wudu)
    }
}
