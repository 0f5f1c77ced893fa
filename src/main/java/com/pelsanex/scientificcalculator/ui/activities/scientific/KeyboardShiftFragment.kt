/*
 * A second keyboard page for the scientific calculator that sends each button press to the formula
 * held by the hosting ScientificFragment. Digits, constants and function names go through the
 * parent's handleNumberClick, while operators, backspace and clear act directly on the
 * CalculatorEditText text_input_formula found in the parent's view. The equals button evaluates
 * that formula with Calculator.calculateOperation, using the parent's degreeOn flag, and writes
 * the result back into the same field. Every listener looks up the parent and its views at click
 * time, and most of them do nothing when either is missing.
 */
package com.pelsanex.scientificcalculator.ui.activities.scientific

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.pelsanex.scientificcalculator.R
import com.pelsanex.scientificcalculator.ui.activities.Calculator
import com.pelsanex.scientificcalculator.utils.PersonalizationUtils
import com.pelsanex.scientificcalculator.view.CalculatorEditText

/**
 * Implementing ScientificFragment.DegRadFragment lets this page receive the degree/radian label
 * through setDegRadText.
 */
class KeyboardShiftFragment(parent: ScientificFragment? = null) :
    Fragment(), ScientificFragment.DegRadFragment {
    // A page that the fragment manager restores gets no argument, so it falls back to the
    // fragment that holds it.
    val parent: ScientificFragment? = parent
        get() = field ?: parentFragment as? ScientificFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_scientific_keyboard_shift,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PersonalizationUtils.personalize(view as ViewGroup)
        // Operators go straight into the formula field instead of through handleNumberClick. The
        // field is looked up anew on each click, so a recreated parent view is still reached.
        requireView().findViewById<Button>(R.id.shift_button_multiplication)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.insert("*") }

        requireView().findViewById<Button>(R.id.shift_button_division)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.insert("/") }

        requireView().findViewById<Button>(R.id.shift_button_subtraction)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.insert("-") }

        requireView().findViewById<Button>(R.id.shift_button_addition)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.insert("+") }

        requireView().findViewById<Button>(R.id.shift_button_backspace)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.backspace() }

        // The list order sets the inserted digit: the button's index i becomes the text, so the
        // fifth entry, shift_button_4, inserts "4". Reordering the entries would mislabel every
        // key.
        listOf<Button>(
            requireView().findViewById(R.id.shift_button_0),
            requireView().findViewById(R.id.shift_button_1),
            requireView().findViewById(R.id.shift_button_2),
            requireView().findViewById(R.id.shift_button_3),
            requireView().findViewById(R.id.shift_button_4),
            requireView().findViewById(R.id.shift_button_5),
            requireView().findViewById(R.id.shift_button_6),
            requireView().findViewById(R.id.shift_button_7),
            requireView().findViewById(R.id.shift_button_8),
            requireView().findViewById(R.id.shift_button_9),
        ).forEachIndexed { i, button ->
            button.setOnClickListener { parent?.handleNumberClick("$i") }
        }

        requireView().findViewById<Button>(R.id.shift_button_sin)
            .setOnClickListener { parent?.handleNumberClick("sin") }

        requireView().findViewById<Button>(R.id.shift_button_cos)
            .setOnClickListener { parent?.handleNumberClick("cos") }

        requireView().findViewById<Button>(R.id.shift_button_tan)
            .setOnClickListener { parent?.handleNumberClick("tan") }

        requireView().findViewById<Button>(R.id.shift_button_c)
            .setOnClickListener { parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.clear() }

        // Replaces the formula with its evaluated result, or shows an error if evaluation fails
        requireView().findViewById<Button>(R.id.shift_button_equal)
            .setOnClickListener {
                try {
                    val formula =
                        parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.text.toString()
                    // An exception thrown here or in the steps below, including one raised by the
                    // !! calls when there is no parent, lands in the catch block.
                    val result: String = Calculator.calculateOperation(requireContext(), formula, parent!!.degreeOn)
                    parent!!.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.clear()
                    // Commas are removed before the result is reinserted, so a result of "1,234.5"
                    // puts "1234.5" in the formula field.
                    parent!!.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)?.insert(result.replace(",",""))
                    // Emptying text_result after a successful evaluation removes any earlier error
                    // message.
                    parent!!.view?.findViewById<CalculatorEditText>(R.id.text_result)?.setText("")
                } catch (e: Exception) {
                    // Only the result field shows the error. The formula text is left as typed, so
                    // it can be corrected.
                    parent?.view?.findViewById<CalculatorEditText>(R.id.text_result)?.setText(getString(R.string.error))
                }
            }


        requireView().findViewById<Button>(R.id.shift_button_acos)
            .setOnClickListener { parent?.handleNumberClick("acos") }

        requireView().findViewById<Button>(R.id.shift_button_asin)
            .setOnClickListener { parent?.handleNumberClick("asin") }

        requireView().findViewById<Button>(R.id.shift_button_atan)
            .setOnClickListener { parent?.handleNumberClick("atan") }

        // The key named comma inserts a period as the decimal separator.
        requireView().findViewById<Button>(R.id.shift_button_comma)
            .setOnClickListener { parent?.handleNumberClick(".") }

        // This inserts the power operator with a fixed exponent, so after "2" the formula reads
        // "2^3".
        requireView().findViewById<Button>(R.id.shift_button_cubed)
            .setOnClickListener { parent?.handleNumberClick("^3") }

        requireView().findViewById<Button>(R.id.shift_button_e)
            .setOnClickListener { parent?.handleNumberClick("e") }

        requireView().findViewById<Button>(R.id.shift_button_pi)
            .setOnClickListener { parent?.handleNumberClick("π") }

        requireView().findViewById<Button>(R.id.shift_button_ln)
            .setOnClickListener { parent?.handleNumberClick("ln") }

        // Pressing shift toggles the parent's degree mode rather than switching keyboard pages.
        // The button's label comes from setDegRadText.
        requireView().findViewById<Button>(R.id.shift_button_shift)
            .setOnClickListener { parent?.onClickDegreeButton() }

    }

    override fun setDegRadText(text: String) {
        // Nothing is relabelled while this fragment has no view.
        view?.findViewById<Button>(R.id.shift_button_shift)?.text = text
    }
}
