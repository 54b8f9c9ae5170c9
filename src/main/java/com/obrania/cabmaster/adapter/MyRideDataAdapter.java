/*
 * Binds the current user's ride requests to RecyclerView rows, one inflated
 * custom_my_ride_data_item per model. Rows are read straight from the list handed to the
 * constructor, so a caller that edits that same list and then calls notifyDataSetChanged sees the
 * change, as MyRideFragment does. A tap on a row's cancel view is passed out by position through
 * the nested listener interface. The adapter sends no request of its own.
 */
package com.obrania.cabmaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrania.cabmaster.R;
import com.obrania.cabmaster.model.MyRideDataModel;

import java.util.ArrayList;
import java.util.List;

public class MyRideDataAdapter extends RecyclerView.Adapter<MyRideDataAdapter.ViewHolder>{
    private Context context;
    /**
     * The empty list is replaced in the constructor, which keeps the caller's reference rather
     * than making a copy.
     */
    private List<MyRideDataModel> list= new ArrayList<>();
    private onClickListener listener;

    public MyRideDataAdapter(Context context, List<MyRideDataModel> list, onClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params resolve against it.
        View view = LayoutInflater.from(context).inflate(R.layout.custom_my_ride_data_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv_request_id.setText(list.get(position).getRequest_id());
        holder.tv_date.setText(list.get(position).getRide_date());
        // The budget gets a fixed prefix and suffix, so an approx_budget of 500 shows as "Budget -
        // 500/-".
        holder.tv_budget.setText("Budget - "+list.get(position).getApprox_budget()+"/-");
        holder.tv_from_place.setText(list.get(position).getFrom_place());
        holder.tv_to_place.setText(list.get(position).getTo_place());
        holder.tv_time.setText(list.get(position).getRide_time());
        holder.tv_description.setText(list.get(position).getDescription());
        holder.tv_tot_male.setText(list.get(position).getTotal_male());
        holder.tv_tot_female.setText(list.get(position).getTotal_female());
        holder.tv_taxi_family.setText(list.get(position).getCar_type());
        // The listener is set again on every bind because holders are reused; it reports the
        // position passed to this bind.
        holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancelClick(position);
            }
        });
        // An is_complete of "0", in any case, marks the ride pending; any other value is shown as
        // success, each state with its own text color.
        if(list.get(position).getIs_complete().equalsIgnoreCase("0")){
            holder.tv_pending.setText("PENDING");
            holder.tv_pending.setTextColor(Color.parseColor("#FC7920"));
        }else{
            holder.tv_pending.setText("SUCCESS");
            holder.tv_pending.setTextColor(Color.parseColor("#209D10"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Looks up the row's text views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_cancel,tv_request_id,tv_date,tv_budget,tv_from_place,tv_to_place,tv_time,tv_description,tv_tot_male,tv_tot_female,tv_taxi_family,tv_pending;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_cancel = itemView.findViewById(R.id.tv_cancel);
            tv_request_id = itemView.findViewById(R.id.tv_request_id);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_budget = itemView.findViewById(R.id.tv_budget);
            tv_from_place = itemView.findViewById(R.id.tv_from_place);
            tv_to_place = itemView.findViewById(R.id.tv_to_place);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_description = itemView.findViewById(R.id.tv_description);
            tv_tot_male = itemView.findViewById(R.id.tv_tot_male);
            tv_tot_female = itemView.findViewById(R.id.tv_tot_female);
            tv_taxi_family = itemView.findViewById(R.id.tv_taxi_family);
            tv_pending = itemView.findViewById(R.id.tv_pending);
        }
    }
    /**
     * Implemented by the host to act on a cancel tap; pos is the row's index in the shared list.
     */
    public interface onClickListener{
        void onCancelClick(int pos);
    }
}
