// Stand-in for ML Kit's Barcode (com.google.mlkit:barcode-scanning, not on Maven Central): one
// code found in an image.
package com.google.mlkit.vision.barcode.common

/**
 * Holds only the raw value, with no format, bounds or corners.
 */
class Barcode(val rawValue: String?)
