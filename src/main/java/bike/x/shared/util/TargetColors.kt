package bike.x.shared.util

/**
 * Colours that differ per build target.
 */
open class TargetColors
