/*
 * Computes MD5 digests of text as 32-character hex strings: lowercase built one byte at a time, or
 * uppercase through a BigInteger. The salted and repeated variants build on the lowercase form.
 * Every entry point returns an empty string for null or empty input, or when no MD5 provider
 * exists.
 */
package com.elneren.common.util

import android.text.TextUtils

import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

/**
 * Description: MD5工具类
 */
class MD5Utils {

    companion object {
        /**
         * 加盐
         */
        fun encode(string: String, slat: String): String {
            // The salt is appended, so encode("a", "b") hashes the same bytes as encode("ab").
            return encode(string + slat)
        }

        /**
         * 32位小写
         */
        fun encode(string: String?): String {
            if (string.isNullOrEmpty()) {
                return ""
            }
            val md5: MessageDigest? = try {
                MessageDigest.getInstance("MD5")
            } catch (e: NoSuchAlgorithmException) {
                return ""
            }
            val bytes = md5!!.digest(string.toByteArray())
            val result = StringBuilder()
            for (b in bytes) {
                // Masking with 0xff stops sign extension, so byte -1 becomes 255 and prints "ff"
                // rather than "ffffffff"; a byte of 10 prints "a" and is padded to "0a" below,
                // keeping the output at 32 characters.
                var hex = Integer.toHexString(b.toInt() and 0xff)

                if (hex.length == 1) {
                    hex = "0$hex"
                }
                result.append(hex)
            }
            return result.toString()
        }

        fun encode32(string: String?): String {
            var result = ""
            if (!string.isNullOrEmpty()) {
                val messageDigest = try {
                    MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    return ""
                }
                val digest = messageDigest.digest(string.toByteArray())
                val bigInteger = BigInteger(1, digest)
                // toString(16) drops leading zero nibbles, so a digest starting with byte 0x0f
                // yields 31 digits and the loop restores the 32nd.
                result = bigInteger.toString(16)
                while (result.length < 32) {
                    result = "0" + result
                }
                result = result.uppercase(Locale.ROOT)
            }
            return result
        }

        fun encode2(string: String?): String {
            return encode(string, 2)
        }

        fun encode(string: String?, times: Int): String {
            if (TextUtils.isEmpty(string)) {
                return ""
            } else {
                var result = encode(string)
                var i = 0
                // With times of 2 the text is hashed twice, the second round over the first
                // round's hex text; times of 1, 0 or below still hash once.
                while (i < times - 1) {
                    result = encode(result)
                    i++
                }
                return result
            }
        }
    }
}
