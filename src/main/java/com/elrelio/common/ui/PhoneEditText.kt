/*
 * An EditText that formats phone input as "xxx xxxx xxxx" while the user types. It reports each
 * raw change and whether the input is complete through inputCallback. getPhoneText returns the
 * digits without spaces, and alertErr vibrates in short pulses.
 */
package com.elrelio.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Vibrator
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

import com.elneren.common.ext.isMobileSimple

import java.util.regex.Pattern

@SuppressLint("AppCompatCustomView")
class PhoneEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = android.R.attr.editTextStyle, defStyleRes: Int = 0) : EditText(context, attrs, defStyleAttr, defStyleRes), TextWatcher {

    var inputCallback: InputCallback? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Each call first passes the unformatted text to onInput, then rebuilds the text with spaces
     * only after the third and seventh characters.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
        try {
            inputCallback?.onInput(s.toString())
            if (TextUtils.isEmpty(s)) {
                return
            }
            val text = StringBuilder()
            // A space at any position other than 3 or 8 is dropped. A space is inserted whenever
            // the rebuilt text reaches length 4 or 9 without one. Example: "13812345678" becomes
            // "138 1234 5678", which is 13 characters long.
            s!!.indices.forEach { i ->
                if (i != 3 && i != 8 && s[i] == ' ') {
                } else {
                    text.append(s[i])
                    if ((text.length == 4 || text.length == 9) && text[text.length - 1] != ' ') {
                        text.insert(text.length - 1, ' ')
                    }
                }
            }
            // setText calls back into this method. On that pass the text is already formatted, so
            // it is left alone and the recursion stops.
            if (!TextUtils.isEmpty(text.toString()) && text.toString() != s.toString()) {
                setText(text.toString())
                setSelection(getText().toString().length)
                return
            }
            // Completion needs 13 formatted characters and a valid number without spaces. Text
            // of 13 or fewer characters that is not complete and valid reports false, and text
            // longer than 13 reports nothing.
            if (text.toString().length == 13 && getPhoneText().isMobileSimple()) {
                inputCallback?.onInputComplete(true)
            } else if (text.toString().length <= 13) {
                inputCallback?.onInputComplete(false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    fun getPhoneText(): String {
        return this.text.toString().replaceBlank()
    }

    private fun String?.replaceBlank(): String {
        var dest = ""
        if (this != null) {
            // Removes every whitespace character, including the inserted spaces.
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(this)
            dest = m.replaceAll("")
        }
        return dest
    }

    fun alertErr() {
        vibratorAlert(context)
    }

    fun vibratorAlert(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Alternates off and on durations in milliseconds, starting with a delay. A repeat index
        // of -1 plays it once.
        val pattern = longArrayOf(30, 30, 30, 30, 30, 30, 30)
        vibrator.vibrate(pattern, -1)
    }
}
