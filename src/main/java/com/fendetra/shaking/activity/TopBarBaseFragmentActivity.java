/*
 * Base fragment activity that inflates the layout from getLayoutId and then wires a top bar, where
 * the back button finishes the activity and the title comes from getViewTitle. The layout must
 * contain btn_back and title views, since a missing one leaves a null reference and
 * setOnClickListener or setText throws a NullPointerException.
 */
package com.fendetra.shaking.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendetra.shaking.R;

public class TopBarBaseFragmentActivity extends FragmentActivity {

    protected TextView title;
    protected ImageButton back;
    protected ImageButton next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initTopBar, because findViewById searches only the layout set here.
        setContentView(getLayoutId());

        initTopBar();
    }

    protected int getLayoutId() {
        // 0 is not a valid layout, so subclasses must override this.
        return 0;
    }

    /**
     * 初始化topbar
     */
    private void initTopBar() {
        back = (ImageButton) findViewById(R.id.btn_back);
        // No listener is attached to next here, so subclasses must add one.
        next = (ImageButton) findViewById(R.id.btn_next);
        title = (TextView) findViewById(R.id.title);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title.setText(getViewTitle());
    }

    /**
     * 获取TopBar上的title
     */
    protected String getViewTitle() {
        // Empty title unless a subclass overrides this.
        return "";
    }
}
