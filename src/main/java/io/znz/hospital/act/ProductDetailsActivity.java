/*
 * Opens a web page screen with its own layout. openActivity starts it from the app's current
 * activity with the URL in the EXINTENT extra; a null URL only shows an error toast.
 */
package io.znz.hospital.act;

import android.content.Intent;

import com.jiuruys.app.R;
import com.ysh.rn.printet.util.ToastUtil;

import io.znz.hospital.App;

public class ProductDetailsActivity extends EyWebActivity {
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_product_details);
    }

    public static void openActivity(String url){
        if (url!=null) {
            Intent intent = new Intent(App.get().getCurrentActivity(), ProductDetailsActivity.class);
            intent.putExtra(EXINTENT, url);
            App.get().getCurrentActivity().startActivity(intent);
        }else {
            ToastUtil.showToast(App.get().getCurrentActivity(),"数据错误");
        }
    }
}
