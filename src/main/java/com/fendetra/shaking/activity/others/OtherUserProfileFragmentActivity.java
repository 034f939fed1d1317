/*
 * Hosts the profile fragment and gives it the intent extras as its arguments. It finishes when the
 * fragment asks to go back, and before finishing it lets the fragment set the result it returns.
 */
package com.fendetra.shaking.activity.others;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fendetra.shaking.R;

/**
 * 查看他人资料容器
 * 
 */
public class OtherUserProfileFragmentActivity extends FragmentActivity implements OtherUserProfileFragment.OtherDetailFragmentDelegate{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile_fragment_container);
        if (findViewById(R.id.fragment_container) != null) {
            // After recreation the fragment manager restores the fragment, and adding it again
            // would create a second copy.
            if (savedInstanceState != null) 
            {
                return ;
            }
            OtherUserProfileFragment firstFragment = new OtherUserProfileFragment();
            firstFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, firstFragment, "firstFragment").commit();
        }
    }

    @Override
    public void activityBack() {
        finish();
    }

    @Override
    public void finish() {
        // The fragment is found by the tag set in onCreate.
        OtherUserProfileFragment firstFragment = (OtherUserProfileFragment) getSupportFragmentManager().findFragmentByTag("firstFragment");
        if (firstFragment!=null) {
            firstFragment.activityFinish(this);
        }
        super.finish();
    }


}
