/*
 * Full-screen splash screen that hosts a SplashView, forwards pause and resume to it, and opens
 * HomeActivity once the view reports that the splash has ended.
 */
package com.garvomex.adhd.splash;

import android.os.Bundle;
import android.view.Window;

import com.garvomex.adhd.ADHDApplication;
import com.garvomex.adhd.GameActivity;
import com.garvomex.adhd.HomeActivity;
import com.garvomex.adhd.R;

public class SplashActivity extends GameActivity {
	SplashActivity instance;
	SplashView splashView;
	Runnable onCompleteRunnable;
	
    @Override
    protected void onPause() {
		super.onPause();
		splashView.onPause();
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		splashView.onResume();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

        instance = this;
        
		splashView = (SplashView) findViewById(R.id.gameView);
		
		onCompleteRunnable = new Runnable() {
			@Override
			public void run() {
				ADHDApplication.launchActivity(SplashActivity.this, HomeActivity.class, false, true);
			}
		};

		// The view gets no game settings; it runs the runnable when the animation ends or the
		// screen is touched.
		splashView.init(null, onCompleteRunnable);
    }
}
