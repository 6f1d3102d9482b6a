/*
 * Shows the about screen: it sets the title and back button, writes the app's version name into a
 * text view, and wires two buttons. One launches VideoPlayerActivity on the start video with the
 * splash image as thumbnail, set to finish once playback completes; the other opens WebActivity on
 * the thanks page, titled with the thanks button's string.
 */
package com.belnevik.danjuan.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.ui.web.WebActivity;
import com.belnevik.danjuan.util.AppUtils;

public class AboutActivity extends BaseAppbarTitleCenterActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Runs after setContentView because it looks up views in the inflated layout; before that,
		// findViewById would find nothing.
		initView();
	}

	private void initView() {
		setTitle(R.string.about);
		showBackButton();

		TextView version = (TextView) findViewById(R.id.tv_version);
		version.setText("版本: " + AppUtils.getVersionName(this));

        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The builder only collects options; build() turns them into the Intent that
                // startActivity launches.
                Intent intent = new VideoPlayerActivity.Builder(AboutActivity.this)
                .setThumbRes(R.mipmap.splash)
				.setVideoUri(ApiUrl.StartVideo.getAbsoluteUrl())
				.setFinishOnCompletion()
				.build();
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(AboutActivity.this,
                        getResources().getString(R.string.about_btn_thanks), ApiUrl.AboutThanks.getAbsoluteUrl());
            }
        });
	}
}
