/*
 * Shows NewEntry records in a RecyclerView, opens UpdateDataActivity for a tapped row, and narrows
 * the list by a search text. The constructor keeps the caller's list as the displayed list and
 * copies it once into dataSetFull. Every filter pass searches that copy and then rewrites the
 * displayed list in place, so each query starts from all records rather than from the previous
 * result. The displayed list is the caller's own object, so filtering also changes the caller's
 * list.
 */
package com.melredor.almaxapplication;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melredor.almaxapplication.model.NewEntry;

import java.util.ArrayList;
import java.util.List;

public class LoadDataAdapter extends RecyclerView.Adapter<LoadDataAdapter.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * Displayed rows: the same list object the constructor received, which publishResults clears
     * and refills.
     */
    private ArrayList<NewEntry> dataSet;
    /**
     * Snapshot of all records taken in the constructor and not changed afterwards; it is the
     * source for every filter pass.
     */
    private ArrayList<NewEntry> dataSetFull;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvClientName;
        TextView tvCounterName;
        TextView tvAddress;
        TextView tvPinCode;
        TextView tvMobile;
        TextView tvDate;
        TextView tvAmount;
        RelativeLayout rlNext;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvClientName = itemView.findViewById(R.id.client_name);
            tvCounterName = itemView.findViewById(R.id.counter_name);
            tvAddress = itemView.findViewById(R.id.address);
            tvPinCode = itemView.findViewById(R.id.pincode);
            tvMobile = itemView.findViewById(R.id.mobile);
            tvDate = itemView.findViewById(R.id.created);
            tvAmount = itemView.findViewById(R.id.amount);
            rlNext = itemView.findViewById(R.id.parent);
        }
    }

    public LoadDataAdapter(Context context, ArrayList<NewEntry> data) {
        this.context = context;
        this.dataSet = data;
        dataSetFull = new ArrayList<>(dataSet);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_load_data, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final NewEntry currentItem = dataSet.get(position);

        holder.tvClientName.setText("Client Name: " + currentItem.getClientName());
        holder.tvCounterName.setText("Counter Name: " + currentItem.getCounterName());
        holder.tvAddress.setText("Address: " + currentItem.getAddress());
        holder.tvPinCode.setText("Pincode: " + currentItem.getPinCode());
        holder.tvMobile.setText("Mobile: " + currentItem.getMobile1());
        holder.tvAmount.setText("Amount: " + currentItem.getAmount());
        holder.tvDate.setText("Created at: " + currentItem.getCreatedAt());

        // A new listener is set on each bind and replaces the one left from the holder's previous
        // row, so currentItem is always the record now shown in this row.
        holder.rlNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UpdateDataActivity.class);
                // The whole record goes to UpdateDataActivity under the key "DATA". That screen
                // reads it back with getSerializableExtra and uses its node keys to write.
                intent.putExtra("DATA", currentItem);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<NewEntry> filteredList = new ArrayList<>();

            // A null or empty query restores every record from the snapshot.
            if (charSequence == null || charSequence.length() == 0) {
                filteredList.addAll(dataSetFull);
            } else {
                // Matching is a case-insensitive substring test on the trimmed query. For example,
                // "  Ram " becomes "ram" and matches a client named "Ramesh".
                String filterPattern = charSequence.toString().toLowerCase().trim();

                for (NewEntry item : dataSetFull) {
                    // A record is kept if its client name, counter name, address, pin code,
                    // created date or first mobile contains the query. The second mobile, email,
                    // amount and introducer are not searched.
                    if (item.getClientName().toLowerCase().contains(filterPattern) ||
                            item.getClientName().toLowerCase().contains(filterPattern) ||
                            item.getCounterName().toLowerCase().contains(filterPattern) ||
                            item.getAddress().toLowerCase().contains(filterPattern) ||
                            item.getPinCode().toLowerCase().contains(filterPattern) ||
                            item.getCreatedAt().toLowerCase().contains(filterPattern) ||
                            item.getMobile1().toLowerCase().contains(filterPattern)) {
                        filteredList.add(item);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filteredList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread after performFiltering. The list is refilled in place, so
            // getItemCount and onBindViewHolder read the new rows from the same object, and
            // notifyDataSetChanged redraws them all.
            dataSet.clear();
            dataSet.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };

}
