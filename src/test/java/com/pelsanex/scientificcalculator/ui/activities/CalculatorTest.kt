/*
 * Checks Calculator.calculateOperation through calc, which defaults to degree mode. Each case
 * pairs a formula with its exact display string, fixing both the parser's precedence and the
 * ten-decimal, comma-grouped formatting. The last test accepts any exception for formulas that
 * can't be computed.
 */
package com.pelsanex.scientificcalculator.ui.activities

import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    private fun calc(expression: String, degreeOn: Boolean = true) =
        Calculator.calculateOperation(RuntimeEnvironment.getApplication(), expression, degreeOn)

    private fun assertResults(vararg cases: Pair<String, String>, degreeOn: Boolean = true) =
        cases.forEach { (expression, expected) -> assertEquals(expression, expected, calc(expression, degreeOn)) }

    @Test
    fun precedenceAndAssociativity() = assertResults(
        "2+3*4" to "14", "10-4-3" to "3", "8/4/2" to "1", "(2+3)*4" to "20", "2*3^2" to "18",
        "2^3^2" to "512", "-2^2" to "-4", "2^-1" to "0.5", "--3" to "3", "2^3!" to "64"
    )

    @Test
    fun postfixOperators() = assertResults("0!" to "1", "5!" to "120", "50%" to "0.5", "3!%" to "0.06")

    @Test
    fun functionsAndConstants() {
        assertResults(
            "sin(30)" to "0.5", "cos(60)" to "0.5", "tan(45)" to "1", "asin(1)" to "90", "acos(0)" to "90",
            "atan(1)" to "45", "√(16)" to "4", "log100" to "2", "log(1000)" to "3", "ln(e)" to "1", "π" to "3.1415926536"
        )
        // In radian mode, sin(30) is the sine of 30 radians, and asin(1) stays π/2.
        assertResults("sin(30)" to "-0.9880316241", "cos(π)" to "-1", "asin(1)" to "1.5707963268", degreeOn = false)
    }

    @Test
    fun resultIsGroupedAndRoundedWhateverTheLocale() {
        val locale = Locale.getDefault()
        // The German locale groups with "." and uses "," for decimals, so these cases show the
        // output ignores it; finally restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY)
        try {
            assertResults("1000000" to "1,000,000", "1/3" to "0.3333333333", "0.1+0.2" to "0.3", "1-3.5" to "-2.5",
                "sin(-180)" to "0")
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun formulasThatCannotBeComputedThrow() {
        // The cases fail in different ways. Empty or dangling input breaks number parsing, "(1"
        // lacks ")", and "1)" leaves text over. "2.5!" and "(-1)!" break the factorial rule, while
        // 1/0, √(-1), ln(0) and asin(2) give non-finite values.
        listOf("", "1+", "(1", "1)", "2..3", "x", "sin", "2.5!", "(-1)!", "1/0", "√(-1)", "ln(0)", "asin(2)")
            .forEach {
                try {
                    calc(it)
                    fail("computed $it")
                } catch (expected: Exception) {
                }
            }
    }
}
