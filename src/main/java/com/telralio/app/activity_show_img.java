/*
 * Shows one image full screen in a zoomable view, fetched by Picasso from the URL in the "picurl"
 * extra. The on-screen back control and the system back key both close the screen.
 */
package com.telralio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import com.telralio.app.Utils.TouchImageView;

public class activity_show_img extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);

        Bundle bundle = getIntent().getExtras();
        // The image, the back control and the top bar are set up only when the intent carries
        // extras.
        if (bundle != null) {
            try {
                TouchImageView imgPopup = (TouchImageView) findViewById(R.id.touchImageView);
                // Zoom is limited to four times the fitted size.
                imgPopup.setMaxZoom(4f);
                String PicUrl = bundle.getString("picurl");
                // Picasso fetches and decodes in the background and fills the view when the image
                // is ready. An exception while setting this up is only logged, leaving the screen
                // without an image.
                Picasso.with(getApplicationContext()).load(PicUrl).into(imgPopup);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            RelativeLayout imgBtnBack = (RelativeLayout) findViewById(R.id.BtnBack_ShowPic);
            imgBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // swallows taps on the top bar
            LinearLayout LinTop = (LinearLayout) findViewById(R.id.LinTop_ShowPic);
            LinTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}
