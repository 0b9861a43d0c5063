/*
 * Pages a list of banners as full-size images. Each image is loaded with Glide, falling back to a
 * local drawable on error. The banner's link is stored in the view's tag. On a click, three fixed
 * in-app links open the pharmacy, common or prescription screens for a qualified user, and the
 * auth screen for anyone else. They do nothing when no user is logged in. Other links open the web
 * screen only when they start with "http". Any other link is ignored.
 */
package io.znz.hospital.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.jiuruys.app.R;

import io.znz.hospital.App;
import io.znz.hospital.act.AuthActivity;
import io.znz.hospital.act.CommonActivity;
import io.znz.hospital.act.EyWebActivity;
import io.znz.hospital.act.PharmacyActivity;
import io.znz.hospital.act.PrescriptionActivity;
import io.znz.hospital.bean.Banner;
import io.znz.hospital.bean.User;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    /**
     * The given list is kept as is, and a null list is allowed.
     */
    private List<Banner> mBanners;

    public BannerAdapter(List<Banner> banners) {
        mBanners = banners;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages, so instantiateItem is never called for it.
        return mBanners == null ? 0 : mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Banner b = mBanners.get(position);
        // The link is read back from this tag at click time, not from the list.
        imageView.setTag(R.id.avatar, b.getLink());
        Glide.with(container.getContext()).load(App.getPath(b.getPic())).asBitmap().error(R.drawable.artboard).into(imageView);
        ((ViewPager) container).addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is looked up on each click, so a login or qualification change takes
                // effect without rebuilding the pager.
                User user = App.get().getCurrentUser();
                Intent intent = new Intent();
                if ("inapp://direct?page=1".equalsIgnoreCase((String) view.getTag(R.id.avatar))) {
                    if (user != null) {
                        if (user.isQualified()) {
                            intent.setClass(view.getContext(), PharmacyActivity.class);
                            view.getContext().startActivity(intent);
                        } else {
                            view.getContext().startActivity(new Intent(view.getContext(), AuthActivity.class));
                        }
                    }
                } else if ("inapp://direct?page=2".equalsIgnoreCase((String) view.getTag(R.id.avatar))) {
                    if (user != null) {
                        if (user.isQualified()) {
                            intent.setClass(view.getContext(), CommonActivity.class);
                            view.getContext().startActivity(intent);
                        } else {
                            view.getContext().startActivity(new Intent(view.getContext(), AuthActivity.class));
                        }
                    }
                } else if ("inapp://direct?page=3".equalsIgnoreCase((String) view.getTag(R.id.avatar))) {
                    if (user != null) {
                        if (user.isQualified()) {
                            intent.setClass(view.getContext(), PrescriptionActivity.class);
                            view.getContext().startActivity(intent);
                        } else {
                            view.getContext().startActivity(new Intent(view.getContext(), AuthActivity.class));
                        }
                    }
                } else if (view.getTag(R.id.avatar) != null
                        && !view.getTag(R.id.avatar).equals("")) {
                    String link = (String) view.getTag(R.id.avatar);
                    if (!TextUtils.isEmpty(link)
                            && (link.startsWith("http") || link.startsWith("https")))
                        EyWebActivity.openActivity(link);
                }
            }
        });
        // The key handed back to isViewFromObject and destroyItem.
        return imageView;
    }

    /**
     * Removes the view added in instantiateItem, so pages scrolled far away don't pile up in the
     * pager.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets an empty title.
        return "";
    }
}
