/*
 * Shows the about screen, filling the app name from the SDK's string resource, a version label
 * made of the prefix 版本号v and the installed version name, and the company name; the image view is
 * bound but not set here.
 */
package io.znz.hospital.act;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jiuruys.app.R;

import io.znz.hospital.util.OSUtil;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.about_com_name)
    TextView com_name;
    @BindView(R.id.about_img)
    ImageView imageView;
    @BindView(R.id.about_name_tv)
    TextView name_tv;
    @BindView(R.id.about_version_name)
    TextView version_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Binding must follow setContentView, because the views are looked up in the layout that
        // call inflates.
        ButterKnife.bind(this);
        name_tv.setText(com.eunut.sdk.R.string.app_name);
        version_name.setText("版本号v" + OSUtil.getAppVersionName(this));
        com_name.setText(R.string.app_com_name);
    }
}
