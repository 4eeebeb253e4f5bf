/*
 * Shows the sign-up layout, where both the close image and the back text only finish the activity;
 * the clicks are wired through ButterKnife.
 */
package com.cyrevio;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

public class Signup extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.img_close)
    void close() {
        finish();
    }

    @OnClick(R.id.tv_back)
    void back() {
        finish();
    }
}
