/*
 * Starts the app's Compose UI, drawn edge to edge: the theme wraps a full-screen surface in the
 * theme's background color, and inside it a navigation controller is handed to the navigation
 * graph, which picks the screen shown.
 */
package com.melbelix.halalfinder

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.navigation.compose.rememberNavController
import com.melbelix.halalfinder.ui.navigation.HalalFinderNavGraph
import com.melbelix.halalfinder.ui.theme.HalalFinderTheme

class MainActivity : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    enableEdgeToEdge()
    setContent {
      HalalFinderTheme {
        // A surface container using the 'background' color from the theme
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
          // rememberNavController keeps the same controller across recompositions, so the back
          // stack is not reset each time the surface redraws.
          val navController = rememberNavController()
          HalalFinderNavGraph(navController)
        }
      }
    }
  }
}
