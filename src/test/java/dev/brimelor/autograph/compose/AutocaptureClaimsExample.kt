/*
 * Builds a headless 400x300 px Compose scene whose content sees a given AutocaptureClaims through
 * LocalAutocaptureClaims, and places boxes that claim themselves as a chosen kind through
 * registerAutocaptureClaim. main drives one such scene through a fixed list of state changes. It
 * renders after each change and prints the ignored and instrumentedClick maps, so moving,
 * re-kinding and dropping an element show up one step at a time.
 */
package dev.brimelor.autograph.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import dev.brimelor.autograph.compose.AutocaptureClaimKind.IGNORED
import dev.brimelor.autograph.compose.AutocaptureClaimKind.INSTRUMENTED_CLICK

/** A headless 400x300 px scene whose [content] lies in a scope of [claims]. */
internal fun scopedScene(claims: AutocaptureClaims?, content: @Composable () -> Unit) =
    ImageComposeScene(400, 300) {
        // A null claims here leaves the content with no scope, which the test of an unscoped
        // modifier relies on.
        CompositionLocalProvider(LocalAutocaptureClaims provides claims) {
            Box(Modifier.fillMaxSize()) { content() }
        }
    }

/** A [w] x [h] element at ([x], [y]), scaled by [scale], that claims itself as [kind]. */
@Composable
internal fun ClaimedBox(x: Int, y: Int, w: Int, h: Int, kind: AutocaptureClaimKind, scale: Float = 1f) =
    Box(Modifier.offset(x.dp, y.dp).size(w.dp, h.dp).graphicsLayer(scaleX = scale, scaleY = scale).registerAutocaptureClaim(kind))

/** Claims elements of both kinds, moves one, changes one's kind, drops one, and prints the maps. */
fun main() {
    val claims = AutocaptureClaims()
    // These are snapshot states, so each write in the steps below recomposes the scene on its next
    // render.
    var buttonX by mutableStateOf(10)
    var bannerKind by mutableStateOf(IGNORED)
    var showVideo by mutableStateOf(true)
    val scene = scopedScene(claims) {
        ClaimedBox(buttonX, 10, 80, 40, INSTRUMENTED_CLICK)
        ClaimedBox(10, 100, 200, 30, bannerKind)
        if (showVideo) ClaimedBox(250, 150, 50, 40, IGNORED, scale = 2f)
    }
    // The first step changes nothing and prints the claims of the initial layout as a baseline.
    for ((step, change) in listOf(
        "laid out" to {},
        "button moved to x=60" to { buttonX = 60 },
        "banner made INSTRUMENTED_CLICK" to { bannerKind = INSTRUMENTED_CLICK },
        "video dropped" to { showVideo = false },
    )) {
        change()
        // Rendering must follow the change, or the maps would still show the previous layout.
        scene.render()
        println("$step:\n  ignored=${claims.ignored.values.toList()}\n  instrumentedClick=${claims.instrumentedClick.values.toList()}")
    }
    scene.close()
}
