package com.drareria.pay;

import com.drareria.pay.listener.PayResult;

/**
 * Reads a provider's raw answer with the parser that knows its format.
 */
public class ZFResult {

	public static String result(PayResult parser, String raw) {
		return parser.getResult(raw);
	}
}
