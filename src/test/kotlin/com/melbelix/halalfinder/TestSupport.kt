package com.melbelix.halalfinder

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

/** Scrolls a text into view and taps it: the test screens are small. */
fun ComposeTestRule.tap(text: String, substring: Boolean = false): SemanticsNodeInteraction =
    onNodeWithText(text, substring).performScrollTo().performClick()

/** Whether some node shows [text]. */
fun ComposeTestRule.shows(text: String, substring: Boolean = false): Boolean =
    onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
