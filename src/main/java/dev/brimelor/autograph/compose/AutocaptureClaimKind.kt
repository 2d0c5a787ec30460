package dev.brimelor.autograph.compose

/** The class of a claim registration. */
enum class AutocaptureClaimKind {
    /** Subtree opts out of autocapture. */
    IGNORED,

    /** Subtree is an intentionally clickable element that is not a semantics button/link. */
    INSTRUMENTED_CLICK,
}
