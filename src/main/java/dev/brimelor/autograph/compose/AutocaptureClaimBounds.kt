package dev.brimelor.autograph.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

/** A claimed drawn-layout rect and the scale from local to window coordinates. */
data class AutocaptureClaimBounds(
    /** Bounds in window (root view) coordinates. */
    val drawn: Rect,
    /** Per-axis scale from the element's local coordinates to window coordinates. */
    val drawScale: Size,
)
