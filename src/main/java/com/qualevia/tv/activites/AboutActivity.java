/*
 * About screen; the base class inflates activity_about and no views need setup.
 */
package com.qualevia.tv.activites;

import com.qualevia.tv.R;

public class AboutActivity extends BaseActivity {


    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }
}
