/*
 * Converts CameraX frames into pixel data. toBitmap repacks a YUV_420_888 frame into an NV21 byte
 * array, wraps it in a YuvImage, compresses it to JPEG at quality 100 and decodes that into a
 * Bitmap. A frame in any other format, or a failed compression, yields null. yToByteBuffer
 * separately copies only the luminance plane into a reusable array, dropping the row padding.
 */
package com.elrelio.logic.barcode.scanner.internal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

object ImageConverter {

    fun toBitmap(image: ImageProxy): Bitmap? {
        val yuvByteArray =
            yuv420888ToNv21(image)
                ?: return null
        val yuvImage =
            YuvImage(yuvByteArray, ImageFormat.NV21, image.width, image.height, null)

        return toBitmap(yuvImage)
    }

    private fun toBitmap(yuvImage: YuvImage): Bitmap? {
        val outputStream = ByteArrayOutputStream()

        if (!yuvImage.compressToJpeg(
                Rect(0, 0, yuvImage.width, yuvImage.height),
                100,
                outputStream
            )
        ) {
            return null
        }

        val imageBytes = outputStream.toByteArray()

        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    private fun yuv420888ToNv21(image: ImageProxy): ByteArray? {
        val imageFormat = image.format

        if (imageFormat != ImageFormat.YUV_420_888) {
            return null
        }

        // NV21 uses 12 bits per pixel, so a 640 x 480 crop needs 307200 * 12 / 8 = 460800 bytes,
        // with Y first and interleaved V/U after it.
        val pixelCount = image.cropRect.width() * image.cropRect.height()
        val pixelSizeBits = ImageFormat.getBitsPerPixel(ImageFormat.YUV_420_888)
        val outputBuffer = ByteArray(pixelCount * pixelSizeBits / 8)
        toByteBuffer(image, outputBuffer, pixelCount)

        return outputBuffer
    }

    private fun toByteBuffer(image: ImageProxy, outputBuffer: ByteArray, pixelCount: Int) {
        val imageCrop = image.cropRect
        val imagePlanes = image.planes

        imagePlanes.forEachIndexed { planeIndex, plane ->
            val outputStride: Int

            var outputOffset: Int

            when (planeIndex) {
                0 -> {
                    outputStride = 1
                    outputOffset = 0
                }
                1 -> {
                    outputStride = 2
                    // For NV21 format, U channel comes after V channel.
                    outputOffset = pixelCount + 1
                }
                2 -> {
                    outputStride = 2
                    // For NV21 format, V is the first byte of a pair of bytes of U/V channel.
                    outputOffset = pixelCount
                }
                else -> {
                    // Image contains more than 3 planes, something strange is going on.
                    return@forEachIndexed
                }
            }

            val planeBuffer = plane.buffer
            val rowStride = plane.rowStride
            val pixelStride = plane.pixelStride

            // Chroma planes are subsampled by two in each direction, so the crop rectangle is
            // halved for them.
            val planeCrop = if (planeIndex == 0) {
                imageCrop
            } else {
                Rect(
                    imageCrop.left / 2,
                    imageCrop.top / 2,
                    imageCrop.right / 2,
                    imageCrop.bottom / 2
                )
            }

            val planeWidth = planeCrop.width()
            val planeHeight = planeCrop.height()

            // Intermediate buffer used to store the bytes of each row.
            val rowBuffer = ByteArray(plane.rowStride)

            // Size of each row in bytes.
            val rowLength = if (pixelStride == 1 && outputStride == 1) {
                planeWidth
            } else {
                (planeWidth - 1) * pixelStride + 1
            }

            // With interleaved samples the read stops at the last needed byte: planeWidth 320 and
            // pixelStride 2 read (320 - 1) * 2 + 1 = 639 bytes, so no trailing byte after the
            // final sample is required.
            for (row in 0 until planeHeight) {
                // Each row starts at its own offset, because rowStride can exceed the visible
                // width when rows are padded.
                planeBuffer.position(
                    (row + planeCrop.top) * rowStride + planeCrop.left * pixelStride
                )

                // Tightly packed luma rows are copied in bulk; otherwise every pixelStride-th byte
                // is picked out of the row and written every outputStride bytes, which interleaves
                // V and U.
                if (pixelStride == 1 && outputStride == 1) {
                    planeBuffer.get(outputBuffer, outputOffset, rowLength)
                    outputOffset += rowLength
                } else {
                    planeBuffer.get(rowBuffer, 0, rowLength)
                    for (col in 0 until planeWidth) {
                        outputBuffer[outputOffset] = rowBuffer[col * pixelStride]
                        outputOffset += outputStride
                    }
                }
            }
        }
    }

    fun yToByteBuffer(image: ImageProxy, reuseBuffer: ByteArray?): ByteArray {
        val imageWidth = image.width
        val imageHeight = image.height

        val plane = image.planes[0]
        val planeBuffer: ByteBuffer = plane.buffer
        // Rewinds so the copy starts at the plane's first byte regardless of earlier reads.
        planeBuffer.rewind()
        val count = planeBuffer.remaining()

        // The caller's array is reused only when its size equals the plane's byte count, which
        // includes row padding; otherwise a new array is allocated and returned.
        val yBuffer = if (reuseBuffer == null || reuseBuffer.size != count) {
            ByteArray(count)
        } else {
            reuseBuffer
        }

        var offset = 0

        for (row in 0 until imageHeight) {
            planeBuffer.get(yBuffer, offset, imageWidth)
            offset += imageWidth

            // Skips the padding at the end of each row; the clamp to count keeps the last row's
            // jump within the buffer limit, because setting a position past the limit throws.
            val position = minOf(count, planeBuffer.position() - imageWidth + plane.rowStride)
            planeBuffer.position(position)
        }

        return yBuffer
    }
}
