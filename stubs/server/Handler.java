/*
 * Stand-in for the app's own HTTP server: the interface of the handler of each of its URLs.
 */
package server;

import java.util.Map;

/**
 * Answers one of the app's ".do" URLs. The params hold the query string and the url-encoded POST
 * form together; the returned text is sent as the JSON body.
 */
public interface Handler {
	String answer(Map<String, String> params) throws Exception;

	/** The named parameter as a number; a missing or odd value gives the default. */
	static int intParam(Map<String, String> params, String name, int byDefault) {
		try {
			return Integer.parseInt(params.getOrDefault(name, "").trim());
		} catch (NumberFormatException e) {
			return byDefault;
		}
	}
}
