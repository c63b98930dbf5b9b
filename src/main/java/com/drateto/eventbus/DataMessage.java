/*
 * Message subclass whose data constructor fixes the event code at 6; the empty constructor leaves
 * it 0.
 */
package com.drateto.eventbus;

public final class DataMessage extends BaseMessage {
	public DataMessage() {
	}

	public DataMessage(Object data) {
		super(6, data);
	}
}
