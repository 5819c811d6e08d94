/*
 * Lists curricula vitae with a name, date, category and experience label, inflating its own row
 * layout and caching the child views in a ViewHolder tag. It also keeps a boolean array with one
 * selection flag per curriculum, indexed by list position. onCheckedChanged writes into that array
 * using the position stored as the tag of the toggled button, and getSelectedItems reads it back
 * to collect the chosen curricula.
 */
package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.CurriculumVitae;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class CurriculumVitaeListAdapter extends ArrayAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Helper class. Holds references to views that will be populated whit the
	 * curriculum data.
	 */
	private static class ViewHolder {
		TextView curriculumNameTextView;
		TextView curriculumDateTextView;
		TextView curriculumCategoryTextView;
		TextView curriculumExperienceTextView;
	}

	private List<CurriculumVitae> curriculumVitaeList;
	private boolean mustImplementCheckbox;
	/**
	 * Allocated once with the list's size at construction. Java initialises every entry to false,
	 * so nothing starts out selected.
	 */
	private boolean[] selectedCurriculumsArray;

	public CurriculumVitaeListAdapter(Context context, List curriculumVitaeList) {
		super(context, 0, curriculumVitaeList);
		this.curriculumVitaeList = curriculumVitaeList;
		this.selectedCurriculumsArray = new boolean[curriculumVitaeList.size()];
		this.mustImplementCheckbox = false;
	}

	public void enableCheckboxOnItems() {
		this.mustImplementCheckbox = true;
	}

	public void disableCheckboxOnItems() {
		this.mustImplementCheckbox = false;
	}

	/**
	 * getCount, getItem and getItemId are served straight from the stored list, and the position
	 * itself is used as the item id.
	 */
	public int getCount() {
		return this.curriculumVitaeList.size();
	}

	public Object getItem(int position) {
		return this.curriculumVitaeList.get(position);
	}

	public long getItemId(int pos) {
		return pos;
	}

	// create or recycle a row view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			final LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating against the parent without attaching it lets the list resolve the row's
			// root layout parameters. The list view adds the row itself.
			convertView = inflater.inflate(R.layout.list_item_curriculum,
					parent, false);

			// Crear un nuevo objeto ViewHolder
			viewHolder = new ViewHolder();
			viewHolder.curriculumNameTextView = (TextView) convertView
					.findViewById(R.id.item_curriculum_name_textview);
			viewHolder.curriculumDateTextView = (TextView) convertView
					.findViewById(R.id.item_curriculum_date_textview);
			viewHolder.curriculumCategoryTextView = (TextView) convertView
					.findViewById(R.id.item_curriculum_category_textview);
			viewHolder.curriculumExperienceTextView = (TextView) convertView
					.findViewById(R.id.item_curriculum_experience_textview);
			convertView.setTag(viewHolder);

		} else {
			// Si está siendo reciclada, recupero el Holder
			viewHolder = (ViewHolder) convertView.getTag();
		}

		CurriculumVitae currentCurriculum = (CurriculumVitae) this.getItem(position);
		viewHolder.curriculumNameTextView.setText(currentCurriculum.getName());
		// parsear fecha para inglés
		String fecha = currentCurriculum.getDate();

		// For English, the date is split on hyphens and its three parts are reversed, so a value
		// with parts A-B-C is shown as C-B-A. Other languages show the stored string unchanged.
		if ("en".equals(Locale.getDefault().getLanguage())) {
			String day="", year="", month="";
			StringTokenizer st = new StringTokenizer(fecha, "-");
				// Each pass consumes three tokens, in day, month and year order.
				while (st.hasMoreTokens()){
					day = st.nextToken();
					month = st.nextToken();
					year = st.nextToken();
				}
			fecha=year+"-"+month+"-"+day;

		}


		viewHolder.curriculumDateTextView.setText(fecha);
		viewHolder.curriculumCategoryTextView.setText(currentCurriculum.getCategory());

		// De la experiencia, sólo muestro si tiene 'sí' o 'no'
		if (currentCurriculum.getExperience() == null) {
			viewHolder.curriculumExperienceTextView.setText(getContext()
					.getResources().getString(R.string.Unkexp));
		} else if (currentCurriculum.getExperience() == Boolean.FALSE) {
			viewHolder.curriculumExperienceTextView.setText(getContext()
					.getResources().getString(R.string.expNo));
		} else if (currentCurriculum.getExperience() == Boolean.TRUE) {
			viewHolder.curriculumExperienceTextView.setText(getContext()
					.getResources().getString(R.string.expYes));
		}

		return convertView;
	}

	/**
	 * Walks the selection array in order and returns a new list holding the curricula at the
	 * flagged positions, so an empty list means nothing is selected.
	 */
	public List<CurriculumVitae> getSelectedItems() {
		List<CurriculumVitae> selectedCurriculumsList = new ArrayList<CurriculumVitae>();

		for (int i = 0; i < this.selectedCurriculumsArray.length; i++) {
			if (this.selectedCurriculumsArray[i]) {
				selectedCurriculumsList.add(this.curriculumVitaeList.get(i));
			}
		}

		return selectedCurriculumsList;
	}

	/**
	 * Called when an item from the list is on the CHECK or UNCHECK status.
	 * Updates the selection array.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Get position checked
		int position = Integer.valueOf(buttonView.getTag().toString());

		// Update proper selection array
		this.selectedCurriculumsArray[position] = isChecked;

	}





}
