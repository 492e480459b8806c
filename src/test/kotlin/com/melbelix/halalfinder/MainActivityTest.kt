package com.melbelix.halalfinder

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.melbelix.halalfinder.data.HalalLevel
import com.melbelix.halalfinder.data.HalalStandard
import com.melbelix.halalfinder.data.LocalStandardStore
import com.melbelix.halalfinder.data.SharedPrefsKeyValueStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun onboardingKeepsTheChosenStandardAndIsSkippedOnRelaunch() {
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("Eat with confidence, wherever you are.").assertExists()
            rule.onNodeWithText("Set your halal standard").performScrollTo().performClick()
            rule.onAllNodes(isToggleable())[0].performScrollTo().performClick() // zabihah only
            rule.onNodeWithText("Save & continue").performScrollTo().performClick()
            rule.onNodeWithText("DISCOVER").assertExists()
        }
        val stored = LocalStandardStore(SharedPrefsKeyValueStore(ApplicationProvider.getApplicationContext()))
        assertEquals(HalalStandard(HalalLevel.SELF_REPORTED, requireCertifier = false, zabihahOnly = true, tolerateAlcohol = false), stored.loadStandard())

        ActivityScenario.launch(MainActivity::class.java).use {
            rule.onNodeWithText("DISCOVER").assertExists()
            rule.onNodeWithText("Set your halal standard").assertDoesNotExist()
        }
    }
}
