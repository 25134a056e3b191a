/*
 * Binds a list of passenger maps to RecyclerView rows. onCreateViewHolder inflates the row layout
 * and caches its three TextViews in a holder, and onBindViewHolder copies the values at a position
 * into them. The list is held by reference, so a caller that changes it must still notify the
 * adapter.
 */
package com.evrotia.trainstatuslivenew;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * PNR passengers, one row per map with the keys "Passenger", "SeatNo" and "Class".
 */
public class EvrotiaPnrActivityAdapter extends RecyclerView.Adapter<EvrotiaPnrActivityAdapter.PassengerViewHolder> {
    private final Context mContext;
    private final List<Map<String, Object>> rowList;

    public EvrotiaPnrActivityAdapter(Context context, List<Map<String, Object>> rowList) {
        this.mContext = context;
        this.rowList = rowList;
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.evrotia_pnr_passenger_row, parent, false);
        return new PassengerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PassengerViewHolder holder, int position) {
        Map<String, Object> row = rowList.get(position);
        // Each value is cast to String, so a map holding another type under one of these keys
        // throws ClassCastException; a missing key gives null, which TextView shows as empty text.
        holder.passenger.setText((String) row.get("Passenger"));
        holder.seatNo.setText((String) row.get("SeatNo"));
        holder.travelClass.setText((String) row.get("Class"));
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size.
        return rowList.size();
    }

    static class PassengerViewHolder extends RecyclerView.ViewHolder {
        TextView passenger, seatNo, travelClass;

        /**
         * Looking the views up once here keeps findViewById out of every bind.
         */
        PassengerViewHolder(View itemView) {
            super(itemView);
            passenger = (TextView) itemView.findViewById(R.id.pnr_passenger);
            seatNo = (TextView) itemView.findViewById(R.id.pnr_seat_no);
            travelClass = (TextView) itemView.findViewById(R.id.pnr_class);
        }
    }
}
