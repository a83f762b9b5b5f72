/* Stand-in for the Alipay SDK's PayResult: reads a result string "resultStatus={..};memo={..};result={..}". */
package com.alipay.sdk.pay;

public class PayResult {
	private String resultStatus, result, memo;

	public PayResult(String raw) {
		for (String part : raw.split(";")) {
			int open = part.indexOf("={");
			if (open < 0 || !part.endsWith("}")) continue;
			String key = part.substring(0, open), value = part.substring(open + 2, part.length() - 1);
			if (key.equals("resultStatus")) resultStatus = value;
			else if (key.equals("result")) result = value;
			else if (key.equals("memo")) memo = value;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
