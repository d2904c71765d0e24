/*
 * Shows a promotion page for another app built entirely from intent extras: a title, download text
 * rendered as HTML, an intro and an icon loaded with Picasso. Slide images from the "ImageSlide"
 * list page through a ViewPager with a circle indicator. Tapping the navigation row opens the
 * "appUrl" extra with ACTION_VIEW, and any failure there shows a toast instead.
 */
package com.elmeza.driverconnect.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmeza.driverconnect.R;
import com.elmeza.driverconnect.network.legacy.SlideImageUrlsBean;
import com.elmeza.driverconnect.ui.DigitalGaragePagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class DigitalGarageActivity extends BaseActivity {

    TextView mTitle, mDownloadText, mIntro;
    ImageView mAppIcon;

    LinearLayout mAppNavigation;

    DigitalGaragePagerAdapter mPagerAdapter;
    ArrayList<SlideImageUrlsBean> mSlideImageURL;

    ViewPager mViewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.digitalgarage_activity);

        mTitle = (TextView)findViewById(R.id.TXT_Title);
        mDownloadText = (TextView)findViewById(R.id.TXT_DownloadText);
        mIntro = (TextView)findViewById(R.id.TXT_Intro);
        mAppIcon = (ImageView)findViewById(R.id.IMG_AppIcon);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // mSlideImageURL stays null when there are no extras or no "ImageSlide" list, and that
            // null is what the pager adapter receives.
            if(extras.getParcelableArrayList("ImageSlide") != null){
                mSlideImageURL = extras.getParcelableArrayList("ImageSlide");
            }
        }

        mTitle.setText(getIntent().getStringExtra("Title"));
        // Html.fromHtml renders markup in the "Download" extra, so the text can carry formatting.
        mDownloadText.setText(Html.fromHtml(getIntent().getStringExtra("Download")));
        mIntro.setText(getIntent().getStringExtra("Intro"));
        Picasso.get().load(getIntent().getStringExtra("IconURL")).into(mAppIcon);

        mViewPager = (ViewPager) findViewById(R.id.Pager_ImageSlide);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        mAppNavigation = (LinearLayout)findViewById(R.id.LL_NewAPPNavigation);
        mAppNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any exception while parsing the URL or starting the activity, such as no app
                    // able to handle it, is caught and shown as a toast.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("appUrl")));
                    startActivity(intent);
                }
                catch(Exception e) {
                    Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...",
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                
            }
        });

        mPagerAdapter = new DigitalGaragePagerAdapter(this, mSlideImageURL);
        mViewPager.setAdapter(mPagerAdapter);
        // The indicator is bound after the adapter is set, so it reads the pager's page count.
        indicator.setViewPager(mViewPager);

    }


}
