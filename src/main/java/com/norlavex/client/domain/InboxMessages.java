package com.norlavex.client.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One page of /inbox/v6/messages.json ({success, total, error, items}) for the inbox database
 * sync. A reply that does not parse gives no items.
 */
public class InboxMessages implements Serializable {

	private static final long serialVersionUID = 7120596271453006518L;

	private boolean success;
	private int total;
	private List<InboxMessage> items = new ArrayList<InboxMessage>();

	public InboxMessages(JSONObject json) {
		Inbox inbox = Inbox.parse(json);
		if (inbox != null && inbox.getItems() != null) {
			success = inbox.isSuccess();
			total = inbox.getTotal();
			items = inbox.getItems();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public int getTotal() {
		return total;
	}

	public List<InboxMessage> getItems() {
		return items;
	}
}
