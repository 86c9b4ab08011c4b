package com.fenbelia.liveperson;

/**
 * One line of a chat: who wrote it and what.
 */
public class ChatLineEvent {
	public final String senderName;
	public final String content;

	public ChatLineEvent(String senderName, String content) {
		// senderName is null when no by element came before the line.
		this.senderName = senderName;
		this.content = content;
	}
}
