// Stand-in for the formatter interface of Material Range Bar (com.appyvet:materialrangebar), which no
// registry here serves; RangeBarPreference implements it to turn a bar value into its label.
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
