package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.util.Log;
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

import java.util.List;

/**
 * Adapter to use with the contact search results
 *
 * 
 */
public class ContactsSearchResultAdapter extends ArrayAdapter {


    /**
     * The list must hold ContactEntry items. The checked state is kept on each ContactEntry rather
     * than in the adapter, so it follows the contact when rows are recycled.
     */
    public ContactsSearchResultAdapter(Context context, List contactList) {
        super(context, 0, contactList);

    }

	/**
	 * This is the key method on the ArrayAdapter to inflate every list item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Declared final so the checkbox listener can capture the contact of this bind.
		final ContactEntry currentContact;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.contact_entry_search_result, null);
		}

        final RoundedImageView roundedImageView = (RoundedImageView) convertView.findViewById(R.id.item_entry_imageview);
        final TextView itemTitleTextView = (TextView) convertView.findViewById(R.id.item_entry_title_textview);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkContactAdd);


        itemTitleTextView.setTextColor(getContext().getResources().getColor(R.color.grey));
        itemTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_large_size));

        // Obtener el contacto actual
        currentContact = (ContactEntry) this.getItem(position);
        itemTitleTextView.setText(currentContact.getFirstName() + " " + currentContact.getLastName());
        String imagen = currentContact.getImage();
        // A null image is only logged, and this adapter loads no picture into roundedImageView.
        if(imagen == null){
            Log.i("Info:", "Usuario sin imagen");
        }


        //Comprobar su estado y ponerlo en el checkbox
        // The listener of the contact a recycled row showed before is removed first, so setChecked
        // does not write this contact's state onto that one.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(currentContact.getState());

        //escuchador del checkbox para cambiar el estado en el contacto
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentContact.setState(isChecked);
            }
        });




		return convertView;
	}




}
