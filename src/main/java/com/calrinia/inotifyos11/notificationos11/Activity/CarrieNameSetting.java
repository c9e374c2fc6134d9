/*
 * Lets the user pick a default or custom carrier name and stores the choice in Hawk. "CarrieName"
 * holds the name in effect, and "CustomCarrieName" remembers the last custom text. loadSetting
 * reads the saved mode into isDefault. updateView then shows the matching check mark and edit
 * field and writes the keys back, so it must run after loadSetting. Leaving through the toolbar
 * icon sends a local "UPDATE_CARRIE_NAME" broadcast before finishing, and a wobbling trigger icon
 * opens AdsActivity.
 */
package com.calrinia.inotifyos11.notificationos11.Activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyos11.notificationos11.R;
import com.calrinia.inotifyos11.notificationos11.textView.CustomTextView;

public class CarrieNameSetting extends AppCompatActivity {

    RelativeLayout nameContainer;
    EditText nameEditText;
    Toolbar toolbar;
    ImageView iconToolbar, backButton, defaultCheck, customCheck, triggerIcon;
    CustomTextView defaultText, customText;
    /**
     * True when the default name is chosen. It is set by loadSetting and by the two option taps,
     * and read by updateView.
     */
    boolean isDefault;
    String carrieName;
    ViewAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrie_name);
        backButton = (ImageView) findViewById(R.id.iv_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Both toolbar icons are looked up inside the toolbar view rather than the whole layout.
        iconToolbar = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);
        defaultCheck = (ImageView) findViewById(R.id.iv_check_default);
        customCheck = (ImageView) findViewById(R.id.iv_check_custom);
        defaultText = (CustomTextView) findViewById(R.id.tv_default);
        customText = (CustomTextView) findViewById(R.id.tv_customize);
        nameEditText = (EditText) findViewById(R.id.et_carrie_name);
        nameContainer = (RelativeLayout) findViewById(R.id.bg_carrie_name);
        setSupportActionBar(toolbar);
        iconToolbar.setImageResource(R.drawable.ic_back);

        // loadSetting must come first, because updateView writes Hawk keys based on isDefault.
        loadSetting();
        updateView();

        iconToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast goes out on every exit through this icon, whether or not the name
                // changed.
                LocalBroadcastManager.getInstance(CarrieNameSetting.this)
                        .sendBroadcast(new Intent("UPDATE_CARRIE_NAME"));
                // A zero delay still posts finish to the message queue, so it runs after this
                // click handler returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 0);
            }
        });

        defaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDefault = true;
                updateView();
            }
        });
        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDefault = false;
                updateView();
            }
        });

        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAds();
            }
        });

        // Builds and starts the animator that onResume restarts. It must be set here because
        // onResume dereferences animator.
        startAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        animator.start();
        // Re-applies the view whenever the screen returns, for example after AdsActivity closes.
        updateView();
    }

    private void openAds() {
        startActivity(new Intent(this, AdsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, 0);
    }


    public void updateView() {
        if (isDefault) {
            defaultCheck.setVisibility(View.VISIBLE);
            customCheck.setVisibility(View.INVISIBLE);
            nameEditText.setEnabled(false);
            nameEditText.setVisibility(View.GONE);
            nameContainer.setVisibility(View.GONE);

            // Default mode stores null for "CarrieName", so loadSetting's Hawk.get falls back to
            // "Default" on the next open. The custom text in "CustomCarrieName" is left untouched.
            Hawk.put("CarrieName", null);
        } else {
            defaultCheck.setVisibility(View.INVISIBLE);
            customCheck.setVisibility(View.VISIBLE);
            nameEditText.setEnabled(true);
            nameEditText.setVisibility(View.VISIBLE);
            nameContainer.setVisibility(View.VISIBLE);
            // Custom mode restores the last custom text, or "" if there is none, and writes it to
            // both keys, so choosing Custom makes it the active name even without typing. An empty
            // name still reopens in custom mode, since "".equals("Default") is false.
            carrieName = Hawk.get("CustomCarrieName", "");
            nameEditText.setText(carrieName);
            Hawk.put("CarrieName", carrieName);
            Hawk.put("CustomCarrieName", carrieName);

            nameEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Captures the full current text on each edit.
                    carrieName = String.valueOf(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Persists both keys after each change, so the stored name follows the latest
                    // text without a save step.
                    Hawk.put("CarrieName", carrieName);
                    Hawk.put("CustomCarrieName", carrieName);
                }
            });
        }
    }

    public void loadSetting() {
        carrieName = Hawk.get("CarrieName", "Default");
        // Any stored name other than the exact string "Default" means custom mode. A custom name
        // typed as "Default" would reopen in default mode.
        if (carrieName.equals("Default")) {
            isDefault = true;
        } else {
            isDefault = false;
        }
    }

    /**
     * Built once and stored so onResume can call animator.start() on it.
     */
    private void startAnimation() {
        animator = ViewAnimator.animate(triggerIcon)
                .rotation(-5, 5)
                .duration(1000L)
                .repeatMode(ValueAnimator.REVERSE)
                .repeatCount(ValueAnimator.INFINITE)
                .start();
    }
}
