/*
 * Message carrying an HTTP-style outcome: a success flag that defaults to true, plus a description
 * and a numeric code.
 */
package com.drateto.eventbus;

public final class HttpMessage extends BaseMessage {
	public boolean success = true;
	public String  description;
	public int code;

	public HttpMessage(int event, Object data) {
		super(event, data);
	}
	public HttpMessage() {
		super();
	}

	/**
	 * Builds a failure message with event code 4, no data and success set to false.
	 */
	public HttpMessage(final String description, final int code) {
		super(4, null);
		this.success = false;
		this.description = description;
		this.code = code;
	}

	@Override
	public final String toString() {
		return "HttpMessage{"
				+ "success=" + this.success
				+ ", description='" + this.description + '\''
				+ ", code='" + this.code + '\''
				+ '}';
	}
}
