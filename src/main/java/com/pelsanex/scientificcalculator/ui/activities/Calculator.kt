package com.pelsanex.scientificcalculator.ui.activities

import android.content.Context
import com.pelsanex.scientificcalculator.view.Constants
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.E
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.pow

object Calculator {

    /**
     * Computes a formula as the keys enter it and formats the result with "," grouping and at
     * most 10 decimals. Throws when the formula can't be computed or the result is not finite.
     */
    fun calculateOperation(context: Context, expression: String, degreeOn: Boolean): String {
        val result = Parser(expression, degreeOn).parse()
        // 1/0 gives Infinity, and √(-1), ln(0) or asin(2) give NaN or -Infinity. BigDecimal can't
        // take these, so they are rejected here with the formula in the message.
        require(result.isFinite()) { "Not a finite result: $expression" }
        // Rounds half-up to 10 decimals, and the pattern then drops trailing zeros. Locale.US
        // fixes "," grouping and "." decimals under any default locale: 1/3 → 0.3333333333 and
        // 1000000 → 1,000,000. A rounding residue such as sin(-180°) ≈ -1.2e-16 becomes 0.
        return DecimalFormat("#,##0.##########", DecimalFormatSymbols(Locale.US))
            .format(BigDecimal(result).setScale(10, RoundingMode.HALF_UP))
    }

    // One method a precedence level, loosest first: + -, * /, leading minus, ^, postfix ! and %.
    private class Parser(val text: String, val degreeOn: Boolean) {
        /**
         * Index of the next unread character; only take and operand's digit loop advance it.
         */
        private var position = 0

        fun parse(): Double {
            val value = sum()
            // Rejects leftover text such as the ")" in "1)", where sum just stops without error.
            require(position == text.length) { "Unexpected: ${text.substring(position)}" }
            return value
        }

        /**
         * Compares the literal token at position and consumes it only on a match, so a failed take
         * leaves position where it was for the next alternative.
         */
        private fun take(token: String): Boolean =
            text.startsWith(token, position).also { if (it) position += token.length }

        private fun sum(): Double {
            var value = product()
            // Left-associative: each pass folds the next product into the running value, so 10-4-3
            // is (10-4)-3 = 3.
            while (true) value = when {
                take("+") -> value + product()
                take("-") -> value - product()
                else -> return value
            }
        }

        private fun product(): Double {
            var value = signed()
            while (true) value = when {
                take("*") -> value * signed()
                take("/") -> value / signed()
                else -> return value
            }
        }

        /**
         * A leading minus binds looser than ^, so -2^2 = -(2^2) = -4, and the recursion turns --3
         * into 3.
         */
        private fun signed(): Double = if (take("-")) -signed() else power()

        // Right to left: the exponent is parsed as a whole signed power of its own.
        private fun power(): Double {
            val base = postfix()
            // The exponent goes through signed, so 2^-1 = 0.5 and 2^3^2 = 2^9 = 512.
            return if (take("^")) base.pow(signed()) else base
        }

        private fun postfix(): Double {
            var value = operand()
            while (true) value = when {
                // Postfix signs chain left to right and bind tighter than ^: 3!% = 6/100 = 0.06,
                // and 2^3! = 2^6 = 64.
                take("!") -> factorial(value)
                take("%") -> value / 100
                else -> return value
            }
        }

        private fun operand(): Double {
            // A bracket restarts at the loosest level; a missing ")" fails here.
            if (take("(")) return sum().also { require(take(")")) { "Missing )" } }
            // The argument is a single operand, so log100 reads as log(100), and in sin(30)^2 the
            // power applies to the sine.
            FUNCTIONS.firstOrNull { take(it) }?.let { return function(it, operand()) }
            if (take("e")) return E
            if (take("π")) return PI
            val start = position
            while (position < text.length && (text[position].isDigit() || text[position] == '.')) position++
            return text.substring(start, position).toDouble()
        }

        private fun function(name: String, x: Double): Double {
            // In degree mode, forward trig converts its argument to radians. Inverse functions
            // take a plain ratio and convert only their result, so atan(1) = π/4 → 45.
            val angle = if (degreeOn) Math.toRadians(x) else x
            val inverse = { y: Double -> if (degreeOn) Math.toDegrees(y) else y }
            return when (name) {
                "sin" -> Math.sin(angle)
                "cos" -> Math.cos(angle)
                "tan" -> Math.tan(angle)
                "asin" -> inverse(Math.asin(x))
                "acos" -> inverse(Math.acos(x))
                "atan" -> inverse(Math.atan(x))
                "√" -> Math.sqrt(x)
                "ln" -> Math.log(x)
                else -> Math.log10(x) // Constants.LOG
            }
        }

        private fun factorial(n: Double): Double {
            // Only whole numbers from 0 to 170 are allowed, since 171! exceeds the Double range.
            // For 0 and 1 the range 2..n is empty, so the fold keeps 1.0.
            require(n >= 0 && n == floor(n) && n <= 170) { "No factorial of $n" }
            return (2..n.toInt()).fold(1.0) { product, k -> product * k }
        }
    }

    /**
     * Tried in this order by operand; a name not in this list is read as a number and fails.
     */
    private val FUNCTIONS = listOf("asin", "acos", "atan", "sin", "cos", "tan", "√", "ln", Constants.LOG)
}
