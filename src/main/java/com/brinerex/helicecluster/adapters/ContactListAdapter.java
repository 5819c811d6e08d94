package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ContactEntry;
import com.brinerex.helicecluster.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter to use with the contact list, with optional selection checkboxes
 * 
 */
public class ContactListAdapter extends ArrayAdapter {

	/**
	 * Helper class. Holds references to views that will be populated whit the
	 * contact data.
	 */
	static class ContactHolder {
		CheckBox itemCheckbox;
		TextView itemTitleTextView;
		RoundedImageView roundedImageView;
	}

	private final LayoutInflater inflater;
	private List<ContactEntry> contactList;
	private boolean mustImplementCheckbox;
	/**
	 * Entry i holds the selection of contactList item i. The array is sized once in the
	 * constructor, so the list must keep that size: a longer list overruns the array in getView,
	 * and a shorter one fails in getSelectedItems.
	 */
	private boolean[] selectedContactsArray;

	public ContactListAdapter(Context context, List contactList) {
		super(context, 0, contactList);
		this.contactList = contactList;
		this.selectedContactsArray = new boolean[contactList.size()];
		Arrays.fill(selectedContactsArray, false);
		this.mustImplementCheckbox = false;

        inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The flag is only read in getView, so visible rows change only once they are rebound.
	 */
	public void enableCheckboxOnItems() {
		this.mustImplementCheckbox = true;
	}

	public void disableCheckboxOnItems() {
		this.mustImplementCheckbox = false;
	}

	public int getCount() {
		return this.contactList.size();
	}

	public Object getItem(int position) {
		return this.contactList.get(position);
	}

	/**
	 * Ids are positions, so they do not stay stable when the list changes.
	 */
	public long getItemId(int pos) {
		return pos;
	}

	// create or recycle a row view for each item referenced by the Adapter
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ContactHolder contactHolder;

		if (row == null) {
			row = inflater.inflate(R.layout.list_item_entry, null);

			// Crear un nuevo objeto Holder
			contactHolder = new ContactHolder();
			contactHolder.roundedImageView = (RoundedImageView) row
					.findViewById(R.id.item_entry_imageview);
			contactHolder.itemTitleTextView = (TextView) row
					.findViewById(R.id.item_entry_title_textview);
			contactHolder.itemCheckbox = (CheckBox) row
					.findViewById(R.id.item_entry_checkbox);

			row.setTag(contactHolder);

		} else {
			// Si está siendo reciclada, recupero el Holder
			contactHolder = (ContactHolder) row.getTag();
		}

		if (this.mustImplementCheckbox) {

			// Show checkbox on item
			contactHolder.itemCheckbox.setVisibility(View.VISIBLE);

			// Set listener so it changes entry state when selected or
			// unselected.
			// Set correct checkbox state
			contactHolder.itemCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					selectedContactsArray[position] = isChecked;
				}
			});

			// The listener for this position is set before setChecked. Any callback fired here
			// therefore writes to this position, not to the one the recycled row showed before.
			contactHolder.itemCheckbox.setChecked(selectedContactsArray[position]);

		} else {
			// Hide checkbox on item
			contactHolder.itemCheckbox.setVisibility(View.GONE);

		}
		contactHolder.itemTitleTextView.setTextColor(getContext().getResources().getColor(R.color.grey));
		// getDimension already returns pixels, hence COMPLEX_UNIT_PX.
		contactHolder.itemTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_large_size));

		// Obtener el contacto actual
		ContactEntry currentContactEntry = (ContactEntry) this.getItem(position);
		contactHolder.itemTitleTextView.setText(currentContactEntry.getFirstName() + " " + currentContactEntry.getLastName());

		// Añadir su imagen al listado
		String imageUrl = currentContactEntry.getImage();
		// The literal string "null" also counts as no image. The null check comes first, so
		// isEmpty never runs on null.
		if (imageUrl == null || "null".equals(imageUrl) || imageUrl.isEmpty()){
			imageUrl = "drawable://" + R.drawable.contacts_twopeople;
		}
		ImageLoader.getInstance().displayImage(imageUrl, contactHolder.roundedImageView);

		return row;

	}

	/**
	 * Returns items in list order, and an empty list if nothing was checked.
	 */
	public List<ContactEntry> getSelectedItems() {
		List<ContactEntry> selectedContactList = new ArrayList<ContactEntry>();

		for (int i = 0; i < this.selectedContactsArray.length; i++) {
			if (this.selectedContactsArray[i]) {
				selectedContactList.add(this.contactList.get(i));
			}
		}

		return selectedContactList;
	}

}
