/*
 * Builds the scientific keypad page and wires its buttons to the parent ScientificFragment.
 * Digits, functions, percent and the decimal point go through the parent's handleNumberClick. The
 * arithmetic operators, brackets, backspace and clear edit the parent's formula field directly.
 * The equals button evaluates that field with Calculator.calculateOperation, using the parent's
 * degreeOn flag, and writes the result back. The parent relabels the degree button through
 * setDegRadText.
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
import com.pelsanex.scientificcalculator.view.Constants

class KeyboardFragment(parent: ScientificFragment? = null) : Fragment(), ScientificFragment.DegRadFragment {
    // A page that the fragment manager restores gets no argument, so it falls back to the
    // fragment that holds it.
    val parent: ScientificFragment? = parent
        get() = field ?: parentFragment as? ScientificFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scientific_keyboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The inflated root is cast to ViewGroup, so the layout's root element must be a ViewGroup
        // or this line throws ClassCastException.
        PersonalizationUtils.personalize(view as ViewGroup)

        // Each button's position in this array is the digit it types, so the order of these
        // lookups must follow 0 to 9.
        val buttons = arrayOf(
            requireView().findViewById<Button>(R.id.button_0),
            requireView().findViewById<Button>(R.id.button_1),
            requireView().findViewById<Button>(R.id.button_2),
            requireView().findViewById<Button>(R.id.button_3),
            requireView().findViewById<Button>(R.id.button_4),
            requireView().findViewById<Button>(R.id.button_5),
            requireView().findViewById<Button>(R.id.button_6),
            requireView().findViewById<Button>(R.id.button_7),
            requireView().findViewById<Button>(R.id.button_8),
            requireView().findViewById<Button>(R.id.button_9)
        )

        // The index is sent as text, so button_7 at index 7 sends "7".
        buttons.forEachIndexed { i, button ->
            button.setOnClickListener {
                parent?.handleNumberClick(i.toString())
            }
        }

        // Unlike the digit and function keys, this key skips handleNumberClick and inserts into
        // the parent's formula field directly; if the parent or its view is null, the click does
        // nothing.
        requireView().findViewById<Button>(R.id.button_multiplication).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert("*")
        }

        requireView().findViewById<Button>(R.id.button_division).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert("/")
        }

        requireView().findViewById<Button>(R.id.button_subtraction).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert("-")
        }

        requireView().findViewById<Button>(R.id.button_addition).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert("+")
        }

        requireView().findViewById<Button>(R.id.button_open_bracket).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert("(")
        }

        requireView().findViewById<Button>(R.id.button_close_bracket).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.insert(")")
        }

        // Backspace and clear likewise act on the formula field itself rather than going through
        // the parent.
        requireView().findViewById<Button>(R.id.button_backspace).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.backspace()
        }

        requireView().findViewById<Button>(R.id.button_sin).setOnClickListener {
            parent?.handleNumberClick("sin")
        }

        requireView().findViewById<Button>(R.id.button_cos).setOnClickListener {
            parent?.handleNumberClick("cos")
        }

        requireView().findViewById<Button>(R.id.button_tan).setOnClickListener {
            parent?.handleNumberClick("tan")
        }

        // The log key sends the shared Constants.LOG token, while sin, cos and tan send literal
        // names.
        requireView().findViewById<Button>(R.id.button_log).setOnClickListener {
            parent?.handleNumberClick(Constants.LOG)
        }

        requireView().findViewById<Button>(R.id.button_factoriel).setOnClickListener {
            parent?.handleNumberClick("!")
        }

        requireView().findViewById<Button>(R.id.button_root).setOnClickListener {
            parent?.handleNumberClick("√")
        }

        requireView().findViewById<Button>(R.id.button_square).setOnClickListener {
            // Square sends "^2" as a single token, while the power key sends only "^" and leaves
            // the exponent to the next key.
            parent?.handleNumberClick("^2")
        }

        requireView().findViewById<Button>(R.id.button_power).setOnClickListener {
            parent?.handleNumberClick("^")
        }

        // The toggling itself is left to the parent, which shows the new label through
        // setDegRadText.
        requireView().findViewById<Button>(R.id.button_deg).setOnClickListener {
            parent?.onClickDegreeButton()
        }

        requireView().findViewById<Button>(R.id.button_percentage).setOnClickListener {
            parent?.handleNumberClick("%")
        }

        requireView().findViewById<Button>(R.id.button_c).setOnClickListener {
            val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)
            textInput?.clear()
        }

        // This key is labelled as a comma but always sends ".".
        requireView().findViewById<Button>(R.id.button_comma).setOnClickListener {
            parent?.handleNumberClick(".")
        }

        requireView().findViewById<Button>(R.id.button_equal).setOnClickListener {
            try {
                val textInput = parent?.view?.findViewById<CalculatorEditText>(R.id.text_input_formula)

                val expression = textInput?.text.toString()
                // The calculation runs before the formula is cleared, so a failed evaluation
                // leaves the formula untouched. If parent is null, the !! throws and the catch
                // block runs.
                val result =
                    Calculator.calculateOperation(requireContext(), expression, parent!!.degreeOn)

                // Replace the formula with the computed result and clear the preview line
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)?.clear()

                // Commas are stripped from the result before it goes back into the formula, so
                // "1,234.5" is inserted as "1234.5".
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_input_formula)
                    ?.insert(result.replace(",", ""))

                // The result line is emptied because the value now sits in the formula field.
                parent!!.requireView().findViewById<CalculatorEditText>(R.id.text_result).setText("")
            } catch (exception: Exception) {
                // Any exception from evaluation or the view lookups shows the error string in the
                // result line. If the parent has no view, nothing is shown.
                parent?.view?.findViewById<CalculatorEditText>(R.id.text_result)
                    ?.setText(getString(R.string.error))
            }
        }
    }

    /**
     * The parent calls this through DegRadFragment. Nothing is relabelled while this fragment has
     * no view.
     */
    override fun setDegRadText(text: String) {
        view?.findViewById<Button>(R.id.button_deg)?.text = text
    }
}
