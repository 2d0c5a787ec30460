/*
 * Tests the claim registry through scopedScene and ClaimedBox. Each test composes boxes under a
 * shared AutocaptureClaims, renders, and checks the ignored and instrumentedClick maps, whose
 * values carry a drawn Rect and a drawScale. The expected rects equal offset plus size in dp, so
 * one dp is one pixel in these scenes.
 */
package dev.brimelor.autograph.compose

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import dev.brimelor.autograph.compose.AutocaptureClaimKind.IGNORED
import dev.brimelor.autograph.compose.AutocaptureClaimKind.INSTRUMENTED_CLICK
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

/** One test a job, through a scope, a scene and the modifier. */
class AutocaptureClaimsTest {
    private val claims = AutocaptureClaims()

    /** Job 1; scale scaled, mirrored, and on a zero axis. */
    @Test
    fun claimsBoundsAndScaleByKind() {
        val scene = scopedScene(claims) {
            ClaimedBox(10, 20, 30, 40, IGNORED)
            ClaimedBox(100, 100, 50, 20, INSTRUMENTED_CLICK, 2f)
            // The expected drawScale for this box is (3, 1): the sign of -3 is dropped, and the
            // zero-height axis reads 1.
            ClaimedBox(200, 0, 40, 0, INSTRUMENTED_CLICK, -3f)
        }
        scene.render()
        assertEquals(listOf(AutocaptureClaimBounds(Rect(10f, 20f, 40f, 60f), Size(1f, 1f))), claims.ignored.values.toList())
        assertEquals(setOf(Size(2f, 2f), Size(3f, 1f)), claims.instrumentedClick.values.map { it.drawScale }.toSet())
        scene.close()
    }

    /** Job 2: re-layout, change of kind, leaving. */
    @Test
    fun keepsEachClaimCurrent() {
        var x by mutableStateOf(0)
        var kind by mutableStateOf(IGNORED)
        var shown by mutableStateOf(true)
        val scene = scopedScene(claims) { if (shown) ClaimedBox(x, 0, 10, 10 + x, kind) }
        scene.render()
        x = 20
        scene.render()
        // With x=20 the box sits at offset 20 and measures 10 by 30, so its rect spans 20..30
        // across and 0..30 down.
        val moved = listOf(Rect(20f, 0f, 30f, 30f))
        assertEquals(moved, claims.ignored.values.map { it.drawn })
        kind = INSTRUMENTED_CLICK
        scene.render()
        assertTrue(claims.ignored.isEmpty())
        // Removing under IGNORED, a kind this claim no longer has, must leave its
        // instrumentedClick entry in place.
        claims.remove(claims.instrumentedClick.keys.single(), IGNORED)
        assertEquals(moved, claims.instrumentedClick.values.map { it.drawn })
        shown = false
        scene.render()
        assertTrue(claims.instrumentedClick.isEmpty())
        scene.close()
    }

    /** Job 3. */
    @Test
    fun noScopeNoClaim() {
        var returned: Modifier? = null
        scopedScene(null) { returned = Modifier.registerAutocaptureClaim(IGNORED) }.close()
        // Without a scope, the modifier is expected to return the very Modifier it was called on.
        assertSame(Modifier, returned)
    }

    /** Job 4. */
    @Test
    fun readersSeeClaimsComeAndGo() {
        var shown by mutableStateOf(true)
        var seen = -1
        val scene = scopedScene(claims) {
            seen = claims.ignored.size
            if (shown) ClaimedBox(0, 0, 10, 10, IGNORED)
        }
        scene.render()
        // The second render lets the block run again after the first render registered the box, so
        // seen reflects the claim.
        scene.render()
        assertEquals(1, seen)
        shown = false
        scene.render()
        scene.render()
        assertEquals(0, seen)
        scene.close()
    }
}
