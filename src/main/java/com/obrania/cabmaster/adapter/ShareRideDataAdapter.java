/*
 * Shows shared ride offers as RecyclerView rows built from custom_share_ride_data_item, reading
 * each ShareRideDataModel from the list supplied at construction. Two string flags choose how a
 * row looks: the interested flag picks a background drawable, and the taxi flag picks a label. A
 * tap anywhere on a row reports its position through the nested onItemClickListener, and the host
 * decides what to do.
 */
package com.obrania.cabmaster.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.model.ShareRideDataModel;

import java.util.ArrayList;
import java.util.List;

public class ShareRideDataAdapter extends RecyclerView.Adapter<ShareRideDataAdapter.ViewHolder>{
    private Context context;
    /**
     * Replaced by the constructor argument, so the adapter reads the caller's own list.
     */
    private List<ShareRideDataModel> list = new ArrayList<>();
    private onItemClickListener listener;

    public ShareRideDataAdapter(Context context, List<ShareRideDataModel> list, onItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_share_ride_data_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The ride id, not a request id, fills the view named tv_request_id.
            holder.tv_request_id.setText(list.get(position).getRide_id());
            holder.tv_date.setText(list.get(position).getRide_date());
            holder.tv_time.setText(list.get(position).getRide_time());
            // For example, a budget of 800 shows as "Budget - 800/-".
            holder.tv_budget.setText("Budget - "+list.get(position).getBudget()+"/-");
            holder.tv_from_place.setText(list.get(position).getFrom_place());
            holder.tv_to_place.setText(list.get(position).getTo_place());
            holder.tv_description.setText(list.get(position).getDescription());
            // An interested value of "0" gives the grey rounded background, and any other value
            // gives the light blue one. Each branch also logs the raw flag at error level.
            if(list.get(position).getIntrested().equalsIgnoreCase("0")){
                Log.e("Not INTERested:::",list.get(position).getIntrested());
                holder.tv_interested.setBackground(context.getResources().getDrawable(R.drawable.rect_round_grey));
            }else{
                Log.e("INTERested:::",list.get(position).getIntrested());
                holder.tv_interested.setBackground(context.getResources().getDrawable(R.drawable.rect_round_light_blue));
            }
            // An is_taxi value of "0" labels the row "Taxi", and any other value labels it
            // "Family".
            if(list.get(position).getIs_taxi().equalsIgnoreCase("0")){
                holder.tv_taxi_family.setText("Taxi");
            }else{
                holder.tv_taxi_family.setText("Family");
            }

        // The whole row is the click target, and it reports the position passed to this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the row's text views, found once when the row is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_request_id,tv_date,tv_budget,tv_from_place,tv_to_place,tv_time,tv_description,tv_taxi_family,tv_interested;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_request_id = itemView.findViewById(R.id.tv_request_id);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_budget = itemView.findViewById(R.id.tv_budget);
            tv_from_place = itemView.findViewById(R.id.tv_from_place);
            tv_to_place = itemView.findViewById(R.id.tv_to_place);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_taxi_family = itemView.findViewById(R.id.tv_taxi_family);
            tv_interested = itemView.findViewById(R.id.tv_interested);
        }
    }
    /**
     * Implemented by the host; pos is the tapped row's index in the list.
     */
    public interface onItemClickListener{
        void onItemClick(int pos);
    }
}
