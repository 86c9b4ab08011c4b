package com.fenbelia.liveperson;

/**
 * The chat service answered a request with an error status.
 */
public class ChatApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public ChatApiException(String message) {
		// The message is the response's status line, with its code and reason.
		super(message);
	}
}
