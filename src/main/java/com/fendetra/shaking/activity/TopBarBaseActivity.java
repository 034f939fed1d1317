/*
 * Base screen that inflates the layout a subclass names in getLayoutId. Unless NoTopBar was called
 * first, it then finds the back, title and right-hand buttons, makes back finish the screen and
 * sets the title from getViewTitle. Because getViewTitle runs inside onCreate, a subclass must set
 * any field it reads before calling super.onCreate.
 */
package com.fendetra.shaking.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendetra.shaking.R;

/**
 * 带顶部栏（返回、标题、右侧按钮）的Activity基类
 */
public class TopBarBaseActivity extends Activity {

    protected TextView title;
    protected ImageButton back;
    protected ImageButton next;

    private boolean hasTopBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        if (hasTopBar) {
            initTopBar();
        }
    }

    /**
     * 布局中没有顶部栏时，在super.onCreate之前调用
     */
    public void NoTopBar() {
        hasTopBar = false;
    }

    protected int getLayoutId() {
        return 0;
    }

    /**
     * 初始化topbar
     */
    private void initTopBar() {
        back = (ImageButton) findViewById(R.id.btn_back);
        next = (ImageButton) findViewById(R.id.btn_next);
        title = (TextView) findViewById(R.id.title);

        // Each top-bar view is optional, and a missing id leaves its field null. Subclasses that
        // touch next or title need those ids in their layout.
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }

        if (title != null) {
            title.setText(getViewTitle());
        }
    }

    /**
     * 获取TopBar上的title
     */
    protected String getViewTitle() {
        return "";
    }
}
