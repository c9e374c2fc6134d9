/*
 * Shows at most three calendar events in a RecyclerView, each row with a color bar, a time and a
 * title. Tapping a row broadcasts ClosePanelNotify and opens that event through the calendar
 * content URI. setEvents replaces the list wholesale.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calrinia.inotifyos11.notificationos11.CalendarEvent;
import com.calrinia.inotifyos11.notificationos11.R;

import java.util.ArrayList;

public class CalendarEventAdapter extends RecyclerView.Adapter<CalendarEventAdapter.EventViewHolder>{
    Context context;
    ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();

    /**
     * A null or empty list keeps the adapter's own empty list, so events is never null. A
     * non-empty list is copied, so setEvents with the caller's same list does not empty it.
     */
    public CalendarEventAdapter(Context context, ArrayList<CalendarEvent> events) {
        if (events != null && !events.isEmpty()) {
            this.events.addAll(events);
        }
        this.context = context;
    }

    /**
     * Its view fields stay null until onCreateViewHolder fills them from the inflated row.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        View colorBar;
        View divider;
        TextView timeView;
        TextView titleView;

        public EventViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event_calender, parent, false);

        EventViewHolder holder = new EventViewHolder(view);
        holder.colorBar =  view.findViewById(R.id.item_event);
        holder.divider                = view.findViewById(R.id.view_divider_line);
        holder.timeView         = (TextView) view.findViewById(R.id.tv_time_event);
        holder.titleView              = (TextView) view.findViewById(R.id.tv_name_event);

        return holder;
    }

    @Override
    public void onBindViewHolder(final EventViewHolder holder, final int position) {
        // The event's color int becomes the bar's background tint.
        holder.colorBar.setBackgroundTintList(ColorStateList.valueOf(events.get(position).getColor()));
        holder.titleView.setText(events.get(position).getTitle());
        holder.timeView.setText(events.get(position).getDate());
        // The divider is hidden under the last shown row, not the last event: with five events
        // getItemCount is 3, so position 2 has no divider. The else branch restores it on recycled
        // rows.
        if(position==getItemCount()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent before the launch, so the panel closes even when no calendar app handles
                // the intent.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                String eventId = events.get(position).getId();
                // The event id must be a decimal string; Long.parseLong runs outside the try block
                // below.
                long id = Long.parseLong(eventId);

                Log.e("EventCalenderAdapter","EventCalenderAdapter: " +id);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("content://com.android.calendar/events/" + id);
                intent.setData(uri);
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work from a non-Activity context. Any
                    // launch failure is logged and shown as a toast.
                    context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Calender App not found", Toast.LENGTH_LONG).show();
                }
            }
        });

    }
    @Override
    public int getItemCount() {
        return events.size()<=3 ? events.size():3;
    }
    public void setEvents(ArrayList<CalendarEvent> calendarEvents) {
        // calendarEvents must be non-null. An empty list leaves the current events and view
        // unchanged, so this cannot clear the list.
        if (!calendarEvents.isEmpty()) {
            events.clear();
            events.addAll(calendarEvents);
            notifyDataSetChanged();
        }
    }
}
