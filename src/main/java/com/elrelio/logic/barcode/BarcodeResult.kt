/*
 * One decoded barcode: its text and format.
 */
package com.elrelio.logic.barcode

data class BarcodeResult(
    val text: String,
    val format: BarcodeFormat
)
