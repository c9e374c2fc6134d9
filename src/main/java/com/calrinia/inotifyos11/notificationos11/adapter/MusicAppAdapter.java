/*
 * Shows the given music apps and puts a check mark on the one whose package is stored in Hawk
 * under DefaultMusicApp. Tapping a row saves that app's package, name and service name in Hawk,
 * broadcasts MUSIC_APP and rebinds every row, so the check moves to the new choice.
 */
package com.calrinia.inotifyos11.notificationos11.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.MusicAppInfo;
import com.calrinia.inotifyos11.notificationos11.R;

import java.util.ArrayList;

public class MusicAppAdapter extends RecyclerView.Adapter<MusicAppAdapter.MusicAppViewHolder>{
    Context context;
    ArrayList<MusicAppInfo> apps = new ArrayList<MusicAppInfo>();
    PackageManager packageManager;

    public MusicAppAdapter(Context context, ArrayList<MusicAppInfo> apps,PackageManager packageManager) {
        this.context = context;
        // Keeps the caller's list itself, replacing the empty initializer. A null list gives no
        // rows.
        this.apps = apps;
        this.packageManager = packageManager;
    }

    public static class MusicAppViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView iconView;
        ImageView checkIcon;
        TextView labelView;
        RelativeLayout rowLayout;

        public MusicAppViewHolder(View itemView) {
            super(itemView);
            this.itemView   = itemView;
            iconView        = (ImageView) itemView.findViewById(R.id.iv_icon_app);
            checkIcon       = (ImageView) itemView.findViewById(R.id.iv_check);
            labelView       = (TextView) itemView.findViewById(R.id.tv_app_name);
            rowLayout       = (RelativeLayout) itemView.findViewById(R.id.rl_content);
        }
    }

    @Override
    public MusicAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_music, parent, false);

        return new MusicAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MusicAppViewHolder holder, final int position) {
        // Read on every bind rather than cached, so each rebind reflects the latest stored choice.
        // With nothing stored, every check is hidden.
        String packageName = Hawk.get("DefaultMusicApp", null);
        if(packageName != null){
            // The else branches hide a check that a recycled holder may still show.
            if(packageName.equals(apps.get(position).getPackageName())){

                Log.e("MusicAppAdapter","MusicAppAdapter: "+packageName);
                holder.checkIcon.setVisibility(View.VISIBLE);
            }else{
                holder.checkIcon.setVisibility(View.GONE);
            }
        }else{
            holder.checkIcon.setVisibility(View.GONE);
        }
        holder.iconView.setImageDrawable(apps.get(position).getIcon());
        holder.labelView.setText(apps.get(position).getName());
        // The listener is on rowLayout, so only taps inside that layout select the app.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Hawk.put("DefaultMusicApp",apps.get(position).getPackageName());
                Hawk.put("MusicAppName",apps.get(position).getName());
                Hawk.put("ServiceName",apps.get(position).getServiceName());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("MUSIC_APP"));
                // Shown at once on the tapped row; notifyDataSetChanged then rebinds all rows,
                // which hides the previous choice's check.
                holder.checkIcon.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
            }
        });

    }
    @Override
    public int getItemCount() {
        int size;
        // A null or empty list gives 0 rows; each call logs the size.
        if (apps != null && !apps.isEmpty()) {
            Log.e("MusicAppAdapter","size: "+apps.size());
            size = apps.size();
        } else {
            size = 0;
        }
        return size;
    }



}
