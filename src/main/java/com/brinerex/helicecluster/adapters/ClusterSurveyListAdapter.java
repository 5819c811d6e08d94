package com.brinerex.helicecluster.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.ClusterSurvey;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Lists surveys of any status, and the status string picks both the date line and the icon of each
 * row.
 */
public class ClusterSurveyListAdapter extends ArrayAdapter<ClusterSurvey> {

    private static final String TAG = "ClusterSurveyListAdapter";
    public static final String DATE_SURVEYS_FORMAT = "dd/mm/yyyy";

	// Items layout resource
	private int itemLayoutResourceId;
	
	// List of surveys
	private List<ClusterSurvey> surveyList;

    /**
     * View Holder to make faster the creation of the list
     */
    private static class ViewHolder {
        private TextView titleTextView;
        private TextView dateTextView;
        private ImageView pictureImageView;

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public void setTitleTextView(TextView titleTextView) {
            this.titleTextView = titleTextView;
        }

        public ImageView getPictureImageView() {
            return pictureImageView;
        }

        public void setPictureImageView(ImageView pictureImageView) {
            this.pictureImageView = pictureImageView;
        }

        public void setDateTextView(TextView dateTextView) {
            this.dateTextView = dateTextView;
        }
    }

    //Available surveys status
    private final String[] statusList;

	/**
	 * The layout must contain item_entry_title_textview, item_entry_date_textview and
	 * item_entry_imageview, which the holder looks up once per inflated row.
	 */
	public ClusterSurveyListAdapter(Context context, int resource, List<ClusterSurvey> surveyList) {
		super(context, resource, surveyList);

		// Guardo referencia al layout del item
		itemLayoutResourceId = resource;

		// Guardo referencia a la lista de encuestas
		this.surveyList = surveyList;

        //Get the status list for the surveys
        statusList = new String[] { context.getString(R.string.status_survey_available_text),
                context.getString(R.string.status_survey_completed_text),
                context.getString(R.string.status_survey_expired_text) };

	}

	/**
	 * Statuses are matched against the ClusterSurveysPagerAdapter constants. A null status makes a
	 * switch on a String throw NullPointerException.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null){
            LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = li.inflate(itemLayoutResourceId, null);

			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.setTitleTextView((TextView) rowView.findViewById(R.id.item_entry_title_textview));
            viewHolder.setDateTextView((TextView) rowView.findViewById(R.id.item_entry_date_textview));
			viewHolder.setPictureImageView((ImageView)rowView.findViewById(R.id.item_entry_imageview));
			rowView.setTag(viewHolder);
		}

		// Utilizo el ViewHolder si ya existe
        //It removes the need of using findViewByid for every item on the list
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// Obtengo la encuesta actual
        ClusterSurvey currentSurvey = surveyList.get(position);

        // El titulo del item será el título de la encuesta
		holder.titleTextView.setText(currentSurvey.getSurveyTitle());


        // Pending and overdue rows show the end date, and answered rows show the answer date.
        switch (currentSurvey.getSurveyStatus()) {
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_PENDING_TO_ANSWER:
                // La fecha en la que debe tener la encuesta contestada
                holder.dateTextView.setText(getContext().getString(R.string.list_item_survey_pending_date_title_text) + formatDate(currentSurvey.getSurveyEndDate()));
                break;
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_ALREADY_ANSWERED:
                // La fecha en la ha sido contestada
                holder.dateTextView.setText(getContext().getString(R.string.list_item_survey_anwsered_date_title_text) + formatDate(currentSurvey.getSurveyAnswerDate()));
                break;
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_OVERDUE:
                // La fecha en la que caducó la encuesta
                holder.dateTextView.setText(getContext().getString(R.string.list_item_survey_overdue_date_title_text) + " " + formatDate(currentSurvey.getSurveyEndDate()));
                break;
            default:
                // Clears any date text left over from a recycled row when the status matches no
                // case.
                holder.dateTextView.setText(null);
                break;
        }

        // IMAGEN
        // Obtengo el drawable por su URI en el formato correcto
        String drawableId = String.valueOf(getDrawableResourceForSurveyWithStatus(currentSurvey.getSurveyStatus()));
        String urlToSurveyPicture = "drawable://" + drawableId;

        // Cargo la imagen en el imageView correspondiente
        ImageLoader.getInstance().displayImage(urlToSurveyPicture, holder.getPictureImageView());

        return rowView;

	}

    /**
     * Get the drawable corresponding to the survey status
     */
    private int getDrawableResourceForSurveyWithStatus(String statusCode){

        int drawableResourceId;

        switch (statusCode){
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_PENDING_TO_ANSWER:
                drawableResourceId = R.drawable.ic_survey_uncompleted;
                break;
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_ALREADY_ANSWERED:
                drawableResourceId = R.drawable.ic_survey_completed;
                break;
            case ClusterSurveysPagerAdapter.TAG_SURVEYS_OVERDUE:
                drawableResourceId = R.drawable.ic_survey_lapsed;
                break;
            default:
                // Unknown statuses get the same icon as overdue surveys.
                drawableResourceId = R.drawable.ic_survey_lapsed;
        }

        return drawableResourceId;


    }

    // El timestamp viene en segundos
    private String formatDate(String timestamp){
        // Uses the default pattern of the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Converts seconds to milliseconds, so "60" becomes 60000. A null or non-numeric string
        // throws NumberFormatException.
        Date date = new Date(Long.parseLong(timestamp) * 1000L);

        return sdf.format(date);

    }


}
