/*
 * Runs the splash screen each time the activity resumes: it starts a 2050 ms timer that opens
 * MainNewActivity, and it plays a chained animation in which the title fades out and the icon then
 * rises and shrinks. The single disposable field holds the pending timer. onPause cancels it, so
 * leaving the screen early stops the navigation, and the next onResume starts the whole sequence
 * again. The screen's layout comes from getLayoutResource.
 */
package com.selrolio.pannelloorariotreni.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.ViewAnimator;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.BaseActivity;
import com.selrolio.pannelloorariotreninew.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends BaseActivity {

    private Disposable disposable;

    private void startSplashSequence() {
        // A second resume without a pause in between would otherwise leave two timers running, and
        // MainNewActivity would be launched twice.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The timer emits on the main-thread scheduler, so the action runs where starting and
        // finishing activities is allowed.
        disposable = Completable.timer(2050, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainNewActivity.class));
                    finish();
                    // This is called right after startActivity and finish, so the slide-up fade
                    // applies to this switch instead of the default transition.
                    overridePendingTransition(R.anim.slide_up_fade_in, R.anim.slide_up_fade_out);
                }
            });

        WindowManager wm = getWindowManager();
        Display d = wm.getDefaultDisplay();

        Point p = new Point();
        d.getSize(p);
        Resources r = getResources();
        // The icon moves up by half the screen height minus 40dp. For example, a screen 1920 px
        // tall at density 3 gives 960 - 120 = 840 px.
        int maxmove = (int) ((p.y/2) - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, r.getDisplayMetrics()));
        int moveHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, r.getDisplayMetrics());

        // The title waits 800 ms and fades for 500 ms, and the icon then animates for 650 ms, so
        // the sequence ends at about 1950 ms, before the 2050 ms timer navigates away.
        AnimationBuilder builder = ViewAnimator.animate((TextView) findViewById(R.id.tv_title_app));
        builder.alpha(1.0f, 0.0f);
        builder.duration(500);
        builder.startDelay(800);
        AnimationBuilder iconBuilder = builder.thenAnimate((ImageView) findViewById(R.id.iv_icon));
        iconBuilder.translationY(0, -maxmove);
        iconBuilder.interpolator(new AnticipateInterpolator());
        iconBuilder.scale(1f, 0.25f);
        iconBuilder.interpolator(new AnticipateInterpolator());
        iconBuilder.duration(650);
        iconBuilder.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_splash;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        startSplashSequence();
    }
}
