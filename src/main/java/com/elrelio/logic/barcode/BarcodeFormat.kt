/*
 * The barcode formats the app reads and makes (mapped to ZXing's by toZXingBarcodeFormat).
 */
package com.elrelio.logic.barcode

enum class BarcodeFormat {
    QR_CODE
}
