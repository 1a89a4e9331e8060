package com.rensatra.akdsl.Beans;

/**
 * One message from the server's pingPong reply: time (empty for PMEX executions), type (picks the
 * row colours) and text.
 */
public class MessageBean {
	private String time = "";
	private String type = "";
	private String message = "";

	public MessageBean() {
		super();
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Time, type and text together, since the time alone can be empty.
	 */
	public String getKey() {
		return time + "``" + type + "``" + message;
	}
}
