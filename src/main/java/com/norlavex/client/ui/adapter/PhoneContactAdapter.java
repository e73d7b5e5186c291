/*
 * Feeds a RecyclerView with phone contacts, each row showing a name, a number and an add button,
 * and also supplies section headers through SectionItemAdapter. Rows are grouped by the first
 * character of each contact's sort key, and a section header shows that contact's sort key. The
 * add button reports its position and contact to the AddButtonClickListener given at construction.
 * Its look switches between an enabled add state and a disabled added state based on isInvited.
 * setDataSet replaces the list and refreshes all rows.
 */
package com.norlavex.client.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norlavex.client.R;
import com.norlavex.client.domain.PhonePeople;
import com.norlavex.client.ui.view.recyclerview.SectionItemAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.List;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ViewHolder> implements SectionItemAdapter<PhoneContactAdapter.SectionVH>{

	private final Context context;
	/**
	 * Required, since the click handler calls it without a null check.
	 */
	private final AddButtonClickListener listener;
	private List<PhonePeople> contacts;
	private final LayoutInflater inflater;

	public interface AddButtonClickListener{
		void onAddButtonClick(int position, PhonePeople contact);
	}

	public PhoneContactAdapter(Context context, List<PhonePeople> contacts, AddButtonClickListener listener) {
		this.context = context;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
		this.contacts = contacts;

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.item_phone_contact, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		final PhonePeople people = contacts.get(position);

		holder.tvName.setText(people.getName());
		holder.tvPhone.setText(people.getNumber());
		// The position passed to the listener is the one captured at this bind.
		holder.btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				listener.onAddButtonClick(position, people);
			}
		});

		// Both branches set every button property, so a recycled holder never keeps the previous
		// contact's state.
		if (people.isInvited) {
			holder.btnAdd.setEnabled(false);
			// Resource id 0 removes the button background for the added state.
			holder.btnAdd.setBackgroundResource(0);
			holder.btnAdd.setText(R.string.added);
			holder.btnAdd.setTextColor(context.getResources().getColor(R.color.common_text_color_zs3_tips));
		} else {
			holder.btnAdd.setEnabled(true);
			holder.btnAdd.setBackgroundResource(R.drawable.vote_tick_fram_bg);
			holder.btnAdd.setText(R.string.add);
			holder.btnAdd.setTextColor(context.getResources().getColor(R.color.common_text_color_zs5_click));
		}
	}

	@Override
	public int getItemCount() {
		return contacts.size();
	}

	@Override
	public int getHeaderId(int position) {
		// Positions outside the list get -1 instead of throwing.
		if (position >= 0 && position < contacts.size()) {
			final PhonePeople contact = contacts.get(position);
			// The header id is the first character's code, so e.g. sort keys starting with 'A' all
			// share id 65 and fall under one header.
			return (int)contact.getSort_key().charAt(0);
		} else
			return -1;
	}

	@Override
	public SectionVH onCreateSectionViewHolder(ViewGroup parent, int viewType) {
		return new SectionVH(inflater.inflate(R.layout.item_phone_contact_section, parent, false));
	}

	@Override
	public void onBindSectionViewHolder(SectionVH viewHolder, int position) {
		// Shows the full sort key of the contact at the position passed in.
		viewHolder.tvSection.setText(contacts.get(position).getSort_key());
	}

	public void setDataSet(List<PhonePeople> list){
		this.contacts = list;
		notifyDataSetChanged();
	}

	protected static class ViewHolder extends RecyclerView.ViewHolder {

		TextView tvName;
		TextView tvPhone;
		Button btnAdd;

		public ViewHolder(View itemView) {
			super(itemView);
			this.tvName = (TextView)itemView.findViewById(R.id.set_name);
			this.tvPhone = (TextView)itemView.findViewById(R.id.tv_phone);
			this.btnAdd = (Button)itemView.findViewById(R.id.btn_invite);
		}
	}

  public static class SectionVH extends RecyclerView.ViewHolder {

		TextView tvSection;

		public SectionVH(View itemView) {
			super(itemView);
			this.tvSection = (TextView)itemView.findViewById(R.id.tv_section);
		}
	}
}
