package com.pelsanex.scientificcalculator.view

object Constants {
    // The base-10 logarithm's token, as the log key inserts it and the calculator reads it.
    const val LOG = "log"
}
