/*
 * Lists up to three contacts with photo, name, call and SMS buttons; tapping the row opens the
 * contact in the Contacts viewer. The call and SMS buttons and the row tap each broadcast
 * ClosePanelNotify. visibleContacts holds what filter last picked and starts as every contact
 * passed in. Because allContacts is shared, the newest adapter's data is what every instance's
 * filter searches.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calrinia.inotifyos11.notificationos11.Contact;
import com.calrinia.inotifyos11.notificationos11.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder>{
    Context context;
    /**
     * Static, so every adapter instance uses the same list. The constructor and setContacts
     * replace it.
     */
    static ArrayList<Contact> allContacts = new ArrayList<Contact>();
    /**
     * Per instance; getItemCount shows only its first three entries.
     */
    ArrayList<Contact> visibleContacts = new ArrayList<Contact>();

    public ContactAdapter(Context context, ArrayList<Contact> contacts) {
        this.context = context;
        allContacts.clear();
        // visibleContacts starts empty, so after this call both lists hold the given contacts.
        addContacts(contacts);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        CircleImageView photoView;
        TextView nameView;
        ImageView smsButton;
        ImageView callButton;
        View divider;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);

        ContactViewHolder holder = new ContactViewHolder(view);
        holder.photoView          =  (CircleImageView) view.findViewById(R.id.iv_profile_picture);
        holder.nameView           = (TextView) view.findViewById(R.id.tv_name_contact);
        holder.smsButton          = (ImageView) view.findViewById(R.id.iv_send_message);
        holder.callButton         = (ImageView) view.findViewById(R.id.iv_call);
        holder.divider            = view.findViewById(R.id.view_divider_line);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ContactViewHolder holder, int position) {
        // Captured as final, so the click listeners below act on the contact bound here.
        final Contact contact = visibleContacts.get(position);

        // Glide loads the contact's photo into the circular view, or the bundled avatar when there
        // is none.
        if (contact.getPhoto() != null) {
            Glide.with(context).load(contact.getPhoto()).into(holder.photoView);
        } else {
            Glide.with(context).load(R.drawable.avatar).into(holder.photoView);
        }
        holder.nameView.setText(contact.getName());
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials at once rather than opening the dialer, which on Android
                // requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + contact.getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
            }
        });
        holder.smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.fromParts builds an sms: URI with the encoded phone number, opening a
                // messaging app addressed to it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contact.getPhone(), null))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
            }
        });

        // The divider is dropped under the last shown row; with five matches that is position 2.
        if(position==getItemCount()-1){
            holder.divider.setVisibility(View.GONE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The contact id is appended as a path segment to Contacts.CONTENT_URI, giving
                // that contact's URI.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact.getId());
                intent.setData(uri);
                context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });

    }
    @Override
    public int getItemCount() {
        // Sizes 0, 1, 2, 3 and 7 give 0, 1, 2, 3 and 3 rows.
        return  (visibleContacts==null || visibleContacts.isEmpty()) ? 0 : (visibleContacts.size()<3 ? visibleContacts.size():3);
    }
    /**
     * A null query keeps every contact. Otherwise the lower-cased name must contain the (lower-case)
     * query, and contacts without a name never match. It stops after three matches because only
     * three are shown.
     */
    public void filter(String filterQuery) {
        visibleContacts.clear();
        Log.e("listSearchContact","listContact: " +allContacts.size());
        for (int i = 0; i < allContacts.size(); i++) {
            final Contact contact = allContacts.get(i);
            String name = contact.getName();
            if(filterQuery==null){
                visibleContacts.add(contact);
            }else if (name != null && name.toLowerCase().contains(filterQuery)) {
                visibleContacts.add(contact);
            }
            if (visibleContacts.size() == 3) {
                break;
            }
        }
        notifyDataSetChanged();
    }
    /**
     * Replaces both lists with contacts and redraws. Since allContacts is static, this also
     * changes what other instances filter.
     */
    public void setContacts(ArrayList<Contact> contacts){
        allContacts.clear();
        visibleContacts.clear();
        addContacts(contacts);
        notifyDataSetChanged();
    }

    private void addContacts(ArrayList<Contact> contacts) {
        // contacts must be non-null. Every name is logged first, then each contact is appended to
        // both lists.
        for (Contact contact : contacts) {
            Log.e("ListContactAdapter","getAllContact: " +contact.getName());
        }
        for (Contact contact : contacts) {
            allContacts.add(contact);
            visibleContacts.add(contact);
        }
    }

    public boolean hasContacts() {
        // Counts every visible contact, including ones beyond the three shown.
        return (visibleContacts != null && !visibleContacts.isEmpty());
    }

}
