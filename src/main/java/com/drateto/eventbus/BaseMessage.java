/*
 * Holds an integer event code and any payload in public mutable fields, printable through
 * toString.
 */
package com.drateto.eventbus;

class BaseMessage {
	public int    event;
	public Object data;

	public BaseMessage() {
	}

	public BaseMessage(int event, Object data) {
		this.event = event;
		this.data = data;
	}

	@Override
	public String toString() {
		return "BaseMessage [event=" + this.event + ", data=" + this.data + "]";
	}
}
