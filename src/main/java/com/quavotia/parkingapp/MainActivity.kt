/*
 * Hosts the whole Compose UI in one activity. Hilt injects it, then onCreate sets a single content
 * tree with Material theming and a full-size surface. MainAppNavigation, inside that tree, chooses
 * which screen shows.
 */
package com.quavotia.parkingapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.quavotia.parkingapp.ui.MainAppNavigation
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate comes first because Hilt performs its injection inside it.
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    MainAppNavigation()
                }
            }
        }
    }
}
