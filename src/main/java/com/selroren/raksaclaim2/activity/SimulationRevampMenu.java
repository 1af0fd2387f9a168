/*
 * Presents a menu of three premium simulation choices and opens the matching simulator screen.
 * onCreate binds the header and three cards, sets the header title, then wires the clicks. The car
 * and motorbike cards both open CarSimulationActivity and differ only in the veh_type extra; the
 * fire card opens FireSimulationActivity with no extras.
 */
package com.selroren.raksaclaim2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.selroren.raksaclaim2.R;

public class SimulationRevampMenu extends AppCompatActivity {

    private TextView tvHeaderText;
    private FrameLayout ibtnBack;
    private CardView carCardInsurance, motoCardInsurance, fireCardInsurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_revamp_menu);
        // initUI must come first because initData writes to tvHeaderText, which stays null until
        // initUI looks it up.
        initUI();
        initData();
        initCntrl();
    }

    private void initCntrl() {
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        carCardInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Car and motorbike share one simulator screen. The veh_type extra, "AUTO" here
                // and "BIKE" below, is the only difference between the two launches.
                Intent intent = new Intent(getApplicationContext(), CarSimulationActivity.class);
                intent.putExtra("veh_type", "AUTO");
                startActivity(intent);
            }
        });

        motoCardInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), CarSimulationActivity.class);
                intent.putExtra("veh_type", "BIKE");
                startActivity(intent);
            }
        });

        fireCardInsurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), FireSimulationActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        tvHeaderText.setText(getString(R.string.premi_simulation));
    }

    private void initUI() {
        tvHeaderText = findViewById(R.id.tvGenHeaderTitle);
        ibtnBack = findViewById(R.id.flGenHeaderBack);
        carCardInsurance = findViewById(R.id.carCardInsurance);
        motoCardInsurance = findViewById(R.id.motoCardInsurance);
        fireCardInsurance = findViewById(R.id.fireCardInsurance);
    }
}
