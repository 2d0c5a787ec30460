package dev.brimelor.autograph.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import kotlin.math.abs

/**
 * Overlapping claimed drawn rects by kind, in window (root view) coordinates. Claims describe what
 * the enclosing subtree *is* — "ignore this subtree" or "this element is itself an intentionally
 * clickable (not semantics-flagged) element".
 */
internal class AutocaptureClaims {
    /**
     * Snapshot state maps, so readers observing them see claims added or removed.
     */
    val ignored = mutableStateMapOf<Any, AutocaptureClaimBounds>()
    val instrumentedClick = mutableStateMapOf<Any, AutocaptureClaimBounds>()

    private fun mapFor(kind: AutocaptureClaimKind): SnapshotStateMap<Any, AutocaptureClaimBounds> =
        when (kind) {
            AutocaptureClaimKind.IGNORED -> ignored
            AutocaptureClaimKind.INSTRUMENTED_CLICK -> instrumentedClick
        }

    fun put(
        key: Any,
        kind: AutocaptureClaimKind,
        bounds: AutocaptureClaimBounds,
    ) {
        mapFor(kind)[key] = bounds
    }

    fun remove(
        key: Any,
        kind: AutocaptureClaimKind,
    ) {
        mapFor(kind).remove(key)
    }
}

/** Claim registry of the enclosing autocapture scope. null when autocapture is not scoped. */
internal val LocalAutocaptureClaims = staticCompositionLocalOf<AutocaptureClaims?> { null }

/**
 * Registers the element's drawn geometry as a claim of [kind] in the enclosing autocapture scope.
 * Bounds are re-measured via `onGloballyPositioned`.
 * No-op outside a scope.
 */
@Composable
internal fun Modifier.registerAutocaptureClaim(kind: AutocaptureClaimKind): Modifier {
    val claims = LocalAutocaptureClaims.current ?: return this
    // One key per element instance, kept across recompositions, so each re-layout overwrites its
    // own entry instead of adding another.
    val key = remember { Any() }
    // Keyed on kind so that a kind change disposes the old effect, whose onDispose still holds the
    // old kind and clears the entry from that map. Leaving composition also removes the claim.
    DisposableEffect(claims, key, kind) {
        onDispose { claims.remove(key, kind) }
    }
    return onGloballyPositioned { coordinates ->
        claims.put(
            key,
            kind,
            AutocaptureClaimBounds(
                drawn = coordinates.boundsInWindow(),
                drawScale = drawScale(coordinates),
            ),
        )
    }
}

/** Local-to-window scale per axis; 1 for an axis of zero size. */
private fun drawScale(coordinates: LayoutCoordinates): Size {
    val origin = coordinates.localToWindow(Offset.Zero)
    val far = coordinates.localToWindow(Offset(coordinates.size.width.toFloat(), coordinates.size.height.toFloat()))
    // abs keeps the scale positive when the transform mirrors the axis. With width 100 and window
    // x-span 200, the scale is 2. A zero width would divide by zero, so it falls back to 1.
    val xScale = if (coordinates.size.width > 0) abs(far.x - origin.x) / coordinates.size.width else 1f
    val yScale = if (coordinates.size.height > 0) abs(far.y - origin.y) / coordinates.size.height else 1f
    return Size(xScale, yScale)
}
