/*
 * Shows a layout with two FrameLayout banner containers and binds them to the two fields through
 * ButterKnife once the view is set.
 */
package hxyc.fke.animal.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import hxyc.fke.animal.R;

/**
 * 广告位测试界面
 */
public class ObjectTestActivity extends Activity {
    @BindView(R.id.banner_ob_test)
    FrameLayout bannerObTest;
    @BindView(R.id.banner_ob_test2)
    FrameLayout bannerObTest2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_object_test);
        // Must follow setContentView, because binding looks the ids up in the inflated layout and
        // would find neither view before it.
        ButterKnife.bind(this);
    }
}
