/*
 * Converts Simplified Chinese text to Traditional with JChineseConvertor and returns the input
 * unchanged if the converter throws an IOException.
 */
package com.garlavia;

import java.io.IOException;

import taobe.tec.jcc.JChineseConvertor;

public class ChineseUtil {
    public static String convertToTc(String text) {
        try {
            text = JChineseConvertor.getInstance().s2t(text);
        } catch (IOException e) {

        }
        return text;
    }
}
