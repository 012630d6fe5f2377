/*
 * Inflates activity_main and wires its two buttons to start StartActivity or MagnifierCam. Nothing
 * is kept or returned, and each click starts a new activity on top of this one.
 */
package torverel.spycameradetect.hiddencamera.detector;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import torverel.spycameradetect.hiddencamera.detector.magnifier.MagnifierCam;

/**
 * Home screen. One button opens the room check, the other the magnifier.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below can find the buttons.
        setContentView(R.layout.activity_main);

        // If activity_main lacks btnroomcheck or btnmagnifier, findViewById returns null and
        // onCreate throws here.
        findViewById(R.id.btnroomcheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, StartActivity.class));
            }
        });

        findViewById(R.id.btnmagnifier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MagnifierCam.class));
            }
        });
    }
}
