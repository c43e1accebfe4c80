/*
 * Main screen: a switch bound to the stored "enable_volume_view" flag and a settings row that
 * opens SettingsActivity. The switch shows the stored value and writes each change straight back
 * to PrefsStore, with no separate save step.
 */
package com.valtevex.ioscenter.volumecontrol.controller.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.valtevex.ioscenter.volumecontrol.R;

import unnamed.PrefsStore;

/**
 * Main screen: the switch that lets XVolumeService take the volume keys ("enable_volume_view"),
 * and the way to the settings.
 */
public class ICenterActivity extends AppCompatActivity {
    public PrefsStore prefs;
    public SwitchCompat enableSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icenter);
        prefs = new PrefsStore(this);
        enableSwitch = findViewById(R.id.switch_enable_volume_view);
        // An absent flag reads as true, so the switch starts on. The listener is attached only
        // afterwards, so this first setChecked writes nothing back.
        enableSwitch.setChecked(prefs.getBoolean("enable_volume_view", true));
        enableSwitch.setOnCheckedChangeListener((button, checked) -> prefs.putBoolean("enable_volume_view", checked));
        findViewById(R.id.ll_settings).setOnClickListener(
                v -> startActivity(new Intent(this, SettingsActivity.class)));
    }
}
