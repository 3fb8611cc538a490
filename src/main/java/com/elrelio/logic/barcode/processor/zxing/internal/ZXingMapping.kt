/*
 * Conversions between ZXing's types and the app's barcode types.
 */
package com.elrelio.logic.barcode.processor.zxing.internal

import com.elrelio.logic.barcode.BarcodeFormat
import com.elrelio.logic.barcode.BarcodeResult
import com.google.zxing.Result

/**
 * Matches by constant name, so each app format needs a ZXing constant of the same name; otherwise
 * valueOf throws IllegalArgumentException.
 */
internal fun BarcodeFormat.toZXingBarcodeFormat(): com.google.zxing.BarcodeFormat =
    com.google.zxing.BarcodeFormat.valueOf(name)

/**
 * The same rule applies the other way: a decoded format missing from the app's enum throws
 * IllegalArgumentException.
 */
internal fun Result.toCodeResult(): BarcodeResult =
    BarcodeResult(text, BarcodeFormat.valueOf(barcodeFormat.name))
