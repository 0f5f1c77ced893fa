package com.pelsanex.scientificcalculator.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import kotlin.math.max
import kotlin.math.min

class CalculatorEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    /**
     * Puts text at the cursor, replacing a selection. Where the text holds CURSOR, the marker is
     * dropped and the cursor is left in its place; otherwise it goes after the inserted text.
     */
    fun insert(text: String) {
        val start = max(min(selectionStart, selectionEnd), 0)
        val end = max(max(selectionStart, selectionEnd), 0)
        val marker = text.indexOf(CURSOR)
        val plain = text.replace(CURSOR, "")
        editableText.replace(start, end, plain)
        setSelection(start + if (marker >= 0) marker else plain.length)
    }

    fun backspace() {
        val cursor = selectionStart
        if (cursor > 0) editableText.delete(cursor - 1, cursor)
    }

    fun clear() {
        setText("")
    }

    companion object {
        // A marker that no key produces.
        const val CURSOR = "\u2038"
    }
}
