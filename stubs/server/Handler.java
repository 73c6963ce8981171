package server;

import java.util.Map;

/**
 * Answers one of the app's ".do" URLs. The params hold the query string and the url-encoded POST
 * form together; the returned text is sent as the JSON body.
 */
public interface Handler {
	String answer(Map<String, String> params) throws Exception;
}
