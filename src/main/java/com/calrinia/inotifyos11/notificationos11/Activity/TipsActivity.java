/*
 * Shows the tips layout with the toolbar as action bar and turns the image inside the toolbar into
 * a back button: onCreate finds it, gives it the back drawable and finishes the activity when it
 * is clicked.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.calrinia.inotifyos11.notificationos11.R;

/**
 * A plain screen of tips; the toolbar's back arrow closes it.
 */
public class TipsActivity extends AppCompatActivity {

    Toolbar toolbar;
    ImageView iconToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Looked up inside the toolbar, so activity_tips must nest iv_icon_toolbar there;
        // otherwise this yields null and the later setImageResource call throws.
        iconToolbar = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        setSupportActionBar(toolbar);
        iconToolbar.setImageResource(R.drawable.ic_back);

        iconToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TipsActivity.this.finish();
            }
        });
    }
}
