/*
 * Lists a user's technologies as user_techonology_row rows, each with a name and a remove button
 * whose clicks are reported to an OnRemoveTechnology callback. The constructor takes its layout
 * inflater from the Activity that the context must be. getView recycles rows through a ViewHolder
 * kept in the tag and, on each bind, sets the name and a fresh click listener. getCount follows
 * the list size, and the adapter never changes the list itself, so any removal is up to the
 * callback.
 */
package com.brinerex.helicecluster.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinerex.helicecluster.R;
import com.brinerex.helicecluster.model.UserTechnology;

import java.util.List;

public class UserTechnologiesListViewAdapter extends BaseAdapter {

    private final List<UserTechnology> userTechnologiesList;
    private Activity activityAttached;
    private LayoutInflater inflater;
    private OnRemoveTechnology callback;

    public UserTechnologiesListViewAdapter(@NonNull Context context, @NonNull List<UserTechnology> userTechnologiesList, @NonNull
    final OnRemoveTechnology callback) {
        /**
         * Lista de Tecnologias para un usuario
         */
        this.userTechnologiesList = userTechnologiesList;

        // The context is cast to Activity, so passing any other kind of Context throws
        // ClassCastException.
        activityAttached = (Activity)context;
        inflater = activityAttached.getLayoutInflater();

        this.callback = callback;
    }

    @Override
    public int getCount() {
        return userTechnologiesList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is exposed through the Adapter interface; the clicked entry reaches outside code
        // through the remove callback.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row has its views looked up once and stored in a holder; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            //Nuevo Holder
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_techonology_row, null);
            //Texto de línea de tecnología
            holder.technologyNameTextView = (TextView) convertView.findViewById(R.id.technologyTextView);
            holder.removeTechonologyButton = (ImageView) convertView.findViewById(R.id.buttonRemoveTechnology);
            holder.technologyRowLinearLayout = (LinearLayout)convertView.findViewById(R.id.technologyRow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.technologyNameTextView.setText(userTechnologiesList.get(position).getTechnologyName());

        // The listener is replaced on each bind, because a recycled row would otherwise report the
        // position of the entry it showed earlier. The position is fixed at bind time, while the
        // entry is read from the list at click time.
        holder.removeTechonologyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRemoveTechnologyButtonClicked(position, userTechnologiesList.get(position));
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView technologyNameTextView;
        ImageView removeTechonologyButton;
        LinearLayout technologyRowLinearLayout;
    }


    /**
     * Implemented by the code that owns the list; it receives the clicked row's position and
     * entry.
     */
    public interface OnRemoveTechnology {
        /**
         * Callback para borrado de tarjeta tecnología del propio usuario
         * @param position posición en la lista
         * @param userTechnology tecnologia
         */
        void onRemoveTechnologyButtonClicked(int position, UserTechnology userTechnology);
    }
}
