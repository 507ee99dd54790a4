/*
 * Shows a rating screen, started through CommunityHelper.start so that it gets a new-task flag
 * when shown from a non-activity context. Its one button opens the store listing for this app's
 * own package and closes the screen.
 */
package com.branelin.sdk.rating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.branelin.sdk.R;
import com.branelin.sdk.community.CommunityHelper;

/**
 * Asks the player to rate the game; the button opens the game's store page.
 */
public class RatingActivity extends Activity {

    /**
     * False when the screen can't be started.
     */
    public static boolean show(Context context) {
        return CommunityHelper.start(context, new Intent(context, RatingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        findViewById(R.id.rating_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                CommunityHelper.start(RatingActivity.this, intent);
                // Runs even when no store app takes the intent, since start then only returns
                // false.
                finish();
            }
        });
    }
}
